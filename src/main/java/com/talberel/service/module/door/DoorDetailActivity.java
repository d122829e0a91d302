/*
 * Shows one door request passed in from the list, fetches its full detail from the server, and
 * lets the user accept it (choosing a payment type), reject it or evaluate it, depending on its
 * status. onResume reloads the detail and writes the parsed fields back into the shared DoorItem.
 * setViewStatus then derives button and toolbar state from the item's status, and the status
 * history goes to DoorDetailAdapter. Accept and reject post to their own endpoints, set a
 * provisional status locally and schedule a quiet reload one second later.
 */
package com.talberel.service.module.door;

import com.talberel.service.common.Urls;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.talberel.service.R;
import com.talberel.service.account.Session;
import com.talberel.service.common.ApiParams;
import com.talberel.service.common.AppManager;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.common.DisplayImageOption;
import com.talberel.service.common.HttpRequest;
import com.talberel.service.common.ProgressRequestAdaper;
import com.talberel.service.common.ToastHelper;
import com.talberel.service.module.DetailActivity;
import com.talberel.service.module.EvaluateActivity;
import com.duobgo.ui.dialogs.MaterialDialog;
import com.duobgo.ui.material.views.LayoutRipple;
import com.duobgo.ui.material.widgets.ButtonII;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoorDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key under which callers put the serializable DoorItem to display.
	 */
	public static final String DOOR_DETAIL_DATA = "door_detail_data";

	private LinearLayout mLoading;
	private LinearLayout mNetWorkFail;
	private DoorItem mItem;

	private ListView mList;
	private DoorDetailAdapter mAdapter;
	private ImageView mIcon;
	private TextView mOrder;
	private TextView mDate;
	private TextView mPay;

	private LayoutRipple mDetail;

	private ButtonII mAccept;
	private ButtonII mReject;

	private LinearLayout mPayLayout;

	/**
	 * Tags for the accept and reject posts; onDestroy cancels requests by these tags.
	 */
	public static final String HTTP_TAG_ACCEPT = "DoorDetailActivity_ACCEPT";
	public static final String HTTP_TAG_REJECT = "DoorDetailActivity_REJECT";

	private MaterialDialog mAcceptMaterailDialog;
	/**
	 * Main-looper handler used only to schedule the delayed reload after a successful accept or
	 * reject.
	 */
	private Handler mHander;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_door_detail);
		initToolbar();

		mItem = (DoorItem) getIntent().getSerializableExtra(DOOR_DETAIL_DATA);
		mDetail = (LayoutRipple) findViewById(R.id.door_detail);
		mPay = (TextView) findViewById(R.id.door_detail_pay);
		mPayLayout = (LinearLayout) findViewById(R.id.door_detail_pay_layout);
		mAccept = (ButtonII) findViewById(R.id.door_submit_accpet);
		mReject = (ButtonII) findViewById(R.id.door_submit_reject);

		// Without an item there is nothing to show or request, so the screen is finished before
		// initView, which would otherwise dereference mItem.
		if (mItem == null) {
			AppManager.getInstance().finishActivity(this);
			return;
		}

		setToolBarTitle(getString(mItem.getStatusDesID()));
		setToolBarBackgroud(getResources()
				.getColor(R.color.toobar_backgroud_yellow));
		setToolBarTitleColor(getResources().getColor(R.color.white));
		setToolBarsetNavigationIcon(R.drawable.ic_arrow_back_white600_24dp);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen returns to the foreground, with the loading view shown. The
		// detail is therefore reloaded after coming back from screens such as evaluation.
		requestData(true);
	}

	private void initView() {
		mDetail.setOnClickListener(this);
		mList = (ListView) findViewById(R.id.door_status);

		mAdapter = new DoorDetailAdapter(this);
		mLoading = (LinearLayout) findViewById(R.id.view_loading);
		mNetWorkFail = (LinearLayout) findViewById(R.id.view_load_fail);
		mList.setAdapter(mAdapter);
		mIcon = (ImageView) findViewById(R.id.door_detail_icon);
		mOrder = (TextView) findViewById(R.id.door_detail_order);
		mDate = (TextView) findViewById(R.id.door_detail_date);

		mOrder.setText(mItem.getFlowNum());
		mDate.setText(mItem.getCurrentHandlerTime());
		ImageLoader.getInstance().displayImage(mItem.getIconUrl(), mIcon,
				DisplayImageOption.createRoundedOption());

		setViewStatus();
		mAccept.setOnClickListener(this);
		mReject.setOnClickListener(this);
		mHander = new Handler(Looper.getMainLooper());

	}

	/**
	 * Sets visibility from mItem's status in three passes, and their order matters: the first sets
	 * a base state and the later checks override it. For example, an EVALUATE item takes the else
	 * branch, which hides all three. The second check then shows mAccept relabeled as evaluate
	 * with a red outline, while reject stays hidden. The pay layout is GONE in every case, and the
	 * price text is updated only for USER_CONFIRM.
	 */
	protected void setViewStatus() {
		if (mItem.getStatus() == DoorItem.FLAG_STATUS_USER_CONFIRM) {
			mPay.setVisibility(View.VISIBLE);
			mPay.setText(mItem.getPrice());
			mPayLayout.setVisibility(View.GONE);
			mAccept.setVisibility(View.VISIBLE);
			mReject.setVisibility(View.VISIBLE);

		} else {
			mPayLayout.setVisibility(View.GONE);
			mAccept.setVisibility(View.GONE);
			mReject.setVisibility(View.GONE);
		}

		if (mItem.getStatus() == DoorItem.FLAG_STATUS_EVALUATE) {
			mAccept.setVisibility(View.VISIBLE);
			mAccept.setText(R.string.action_evluate);
			mAccept.setBackgroundResource(R.drawable.button_shape_bg_red_stroke);
		}

		if (mItem.getStatus() == DoorItem.FLAG_STATUS_FINISH) {
			mAccept.setVisibility(View.GONE);
		}
		setToolBarTitle(getString(mItem.getStatusDesID()));
	}

	/**
	 * isshow controls only the loading overlay. It is true from onResume and false for the silent
	 * reload after accept or reject.
	 */
	private void requestData(final boolean isshow) {
		ApiParams para = new ApiParams();
		para.add("username", Session.getInstance().getAccount());
		para.add("token", Session.getInstance().getToken());
		para.add("id", mItem.getID());

		// Tagged with the class's simple name rather than an HTTP_TAG constant, so onDestroy's
		// cancelAll calls do not cover this request.
		HttpRequest req = new HttpRequest(
				Urls.Link.DOOR_DETAIL,
				para, getClass().getSimpleName());
		req.setResquetListener(new HttpRequest.IRequestListener<String>() {

			@Override
			public void OnPreExcute() {
				if (isshow) {
					mLoading.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void OnResponse(String object) throws JSONException {
				// Any response hides the failure view, even one whose status is not 1; only status
				// 1 updates the item and the list.
				mNetWorkFail.setVisibility(View.GONE);
				JSONObject jobject = new JSONObject(object);

				int status = jobject.getInt("status");
				if (status == 1) {
					// All three sections are read as strings and parsed again. If any of the three
					// keys is missing, getString throws JSONException out of OnResponse before
					// mItem is touched.
					String data = jobject.getString("detailList");
					String baseinfo = jobject.getString("baseInfo");
					String filelist = jobject.getString("fileList");
					JSONObject jbaseinfo = new JSONObject(baseinfo);

					// Server values overwrite the item in place; this status replaces any
					// provisional one set by accept or reject.
					mItem.setStatus(jbaseinfo.getInt("status"));
					mItem.setProjectName(jbaseinfo.getString("projectName"));
					mItem.setProjectType(jbaseinfo.getString("modelType"));
					mItem.setProjectDes(jbaseinfo
							.getString("productDescription"));
					mItem.setCheckStatus(jbaseinfo.getInt("verify"));
					mItem.setProductLine(jbaseinfo.getString("productLine"));
					mItem.setProductLineCNname(jbaseinfo
							.getString("productLineCnName"));
					mItem.setProductLineENname(jbaseinfo
							.getString("productLineEnName"));
					mItem.setAddressExtend(jbaseinfo.getString("address"));

					JSONArray filearray = new JSONArray(filelist);
					// The item's picture list is cleared and refilled, so repeated reloads do not
					// duplicate entries.
					ArrayList<String> piclist = mItem.getPictureList();
					piclist.clear();
					for (int i = 0; i < filearray.length(); i++) {
						JSONObject jfobject = filearray.getJSONObject(i);

						String domainpath = jfobject.getString("domainPath");
						String filepath = jfobject.getString("filePath");
						// Each URL is the two parts joined with no separator added: domainPath
						// "A/" and filePath "b.png" give "A/b.png".
						piclist.add(domainpath + filepath);
					}

					JSONArray array = new JSONArray(data);
					ArrayList<DoorItem.StatusInfo> statusList = mItem.getSatusInfo();
					statusList.clear();
					for (int i = 0; i < array.length(); i++) {
						DoorItem.StatusInfo statusinfo = new DoorItem.StatusInfo();
						JSONObject jsobject = array.getJSONObject(i);
						// Fields are read one by one inside the try. An entry missing a key keeps
						// whatever was set before the failure and is still added. An entry without
						// createTime has no submit time, so DoorDetailAdapter draws it as a gray,
						// unclickable step.
						try {
							statusinfo.setStatusName(jsobject
									.getString("statusName"));
							statusinfo.setSubmitTime(jsobject
									.getString("createTime"));
							statusinfo.setInfo(jsobject
									.getString("productDescription"));
							statusinfo.setStatus(jsobject.getInt("status"));
						} catch (Exception e) {
						}
						statusList.add(statusinfo);
					}
					setViewStatus();
					mAdapter.addList(mItem.getSatusInfo());
					mAdapter.notifyDataSetChanged();

				}
			}

			@Override
			public void OnErrorResponse(VolleyError error) {
				mNetWorkFail.setVisibility(View.VISIBLE);
			}

			@Override
			public void OnPostExcute() {
				if (isshow) {
					mLoading.setVisibility(View.GONE);
				}
			}
		});
		req.excuteStringRquest();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.door_detail:
			handerDetail();
			break;
		case R.id.door_submit_accpet:
			handerAccpet();
			break;
		case R.id.door_submit_reject:
			handerReject();
			break;
		}

	}

	private void handerDetail() {
		Intent intent = new Intent(this, DetailActivity.class);
		intent.putExtra("data", mItem.getDetail());
		startActivity(intent);
	}

	private void handerReject() {
		// Reject is posted only while user confirmation is pending, the one status in which
		// setViewStatus shows the reject button.
		if (mItem.getStatus() == DoorItem.FLAG_STATUS_USER_CONFIRM) {
			postRejectData();
		}

	}

	private void handerAccpet() {
		if (mItem.getStatus() == DoorItem.FLAG_STATUS_USER_CONFIRM) {
			// The payment dialog is built once and reused on later taps; the single choice
			// preselects index 0.
			if (mAcceptMaterailDialog == null) {
				mAcceptMaterailDialog = new MaterialDialog.Builder(this)
						.title(R.string.pay_txt_select)
						.items(R.array.pay_type)
						.itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {

							@Override
							public boolean onSelection(
									MaterialDialog dialog,
									View itemView,
									int which,
									CharSequence text) {
								// which is the zero-based index into the pay_type array, sent on
								// as the payment type.
								postAccpetData(which);
								return true;
							}
						}).positiveText(R.string.action_choose)
						.build();
			}
			mAcceptMaterailDialog.show();
		} else if (mItem.getStatus() == DoorItem.FLAG_STATUS_EVALUATE) {
			Intent intent = new Intent(this, EvaluateActivity.class);
			intent.putExtra("type", "door");
			intent.putExtra("id", mItem.getID());
			startActivity(intent);
		}
	}

	protected void postAccpetData(int type) {
		ApiParams para = new ApiParams();
		para.add("username", Session.getInstance().getAccount());
		para.add("token", Session.getInstance().getToken());
		para.add("id", mItem.getID());
		// Sent as a decimal string, so the second payment option is sent as "1".
		para.add("paymentType", String.valueOf(type));

		HttpRequest req = new HttpRequest(
				Urls.Link.DOOR_ACCEPT,
				para, HTTP_TAG_ACCEPT);
		req.setResquetListener(new ProgressRequestAdaper<String>(this,
				R.string.submiting) {

			@Override
			public void OnResponse(String object) throws JSONException {
				JSONObject jobject = new JSONObject(object);
				int status = jobject.getInt("status");
				if (status == 1) {
					ToastHelper
							.showLongToast(
									getApplicationContext(),
									R.string.unhealthy_txt_product_submit_success);
					// The local status is set to ORDER at once, so the accept and reject buttons
					// hide immediately. The reload a second later replaces it with the server's
					// status.
					mItem.setStatus(DoorItem.FLAG_STATUS_ORDER);
					setViewStatus();
					mHander.postDelayed(new Runnable() {

						@Override
						public void run() {
							// Passing false keeps the loading overlay hidden during this follow-up
							// fetch.
							requestData(false);
						}
					}, 1000);
				} else {
					ToastHelper
							.showLongToast(
									getApplicationContext(),
									R.string.unhealthy_txt_product_submit_fail);
				}
			}

		});
		req.excuteStringRquest();

	}

	protected void postRejectData() {
		ApiParams para = new ApiParams();
		para.add("username", Session.getInstance().getAccount());
		para.add("token", Session.getInstance().getToken());
		para.add("id", mItem.getID());
		para.add("reason", "");

		HttpRequest req = new HttpRequest(
				Urls.Link.DOOR_REJECT,
				para, HTTP_TAG_REJECT);
		req.setResquetListener(new ProgressRequestAdaper<String>(this,
				R.string.submiting) {

			@Override
			public void OnResponse(String object) throws JSONException {
				JSONObject jobject = new JSONObject(object);
				int status = jobject.getInt("status");
				if (status == 1) {
					ToastHelper
							.showLongToast(
									getApplicationContext(),
									R.string.unhealthy_txt_product_submit_success);
					// A rejected item moves locally to EVALUATE, so setViewStatus shows the
					// evaluate button until the delayed reload brings the server's status.
					mItem.setStatus(DoorItem.FLAG_STATUS_EVALUATE);
					setViewStatus();
					mHander.postDelayed(new Runnable() {

						@Override
						public void run() {
							requestData(false);
						}
					}, 1000);
				} else {
					ToastHelper
							.showLongToast(
									getApplicationContext(),
									R.string.unhealthy_txt_product_submit_fail);

				}
			}
		});
		req.excuteStringRquest();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog exists only if accept was tapped in USER_CONFIRM, hence the null check.
		if (mAcceptMaterailDialog != null) {
			mAcceptMaterailDialog.dismiss();
		}

		// Cancels any pending accept and reject posts by their tags.
		HttpRequest.cancelAll(HTTP_TAG_ACCEPT);
		HttpRequest.cancelAll(HTTP_TAG_REJECT);
	}
}
