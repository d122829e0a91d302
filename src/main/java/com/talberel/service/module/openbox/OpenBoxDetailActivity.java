/*
 * Shows one open-box record passed in the intent and refreshes it from the server each time the
 * screen resumes. The passed item fills the header at once. The response then overwrites the
 * item's status and address, replaces its product list with one product built from baseInfo and
 * fileList, and rebuilds its status history from detailList, which feeds OpenBoxDetailAdapter.
 * setViewStatus ties the evaluate button and toolbar title to the current status, so it runs both
 * at creation and after each successful load. Tapping the header opens a generic detail screen,
 * and the evaluate button opens the evaluation screen for this record's ID.
 */
package com.talberel.service.module.openbox;

import com.talberel.service.common.Urls;
import android.content.Intent;
import android.os.Bundle;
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
import com.talberel.service.module.DetailActivity;
import com.talberel.service.module.EvaluateActivity;
import com.duobgo.ui.material.views.LayoutRipple;
import com.duobgo.ui.material.widgets.ButtonII;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenBoxDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private OpenBoxItem mItem;
	private LayoutRipple mDeatil;
	private ButtonII mAction;
	private ListView mList;
	private OpenBoxDetailAdapter mAdapter;
	private ImageView mIcon;
	private TextView mOrder;
	private TextView mDate;
	private LinearLayout mLoading;
	private LinearLayout mNetWorkFail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_openbox_detail);
		// The key must match the one OpenBoxAdapter uses when it starts this screen.
		mItem = (OpenBoxItem) getIntent().getSerializableExtra(
				"openbox_detail_data");
		// With no item there is nothing to show, so the activity is finished through AppManager
		// and setup stops; onResume checks the same condition before requesting.
		if (mItem == null) {
			AppManager.getInstance().finishActivity(this);
			return;
		}
		initToolbar();
		setToolBarBackgroud(getResources().getColor(
				R.color.toobar_backgroud_yellow));
		setToolBarTitleColor(getResources().getColor(R.color.white));
		setToolBarsetNavigationIcon(R.drawable.ic_arrow_back_white600_24dp);
		setToolBarTitle(getString(mItem.getStatusDesID()));
		initView();
	}

	private void initView() {
		mAction = (ButtonII) findViewById(R.id.product_action);
		mDeatil = (LayoutRipple) findViewById(R.id.openbox_detail);
		mLoading = (LinearLayout) findViewById(R.id.view_loading);
		mNetWorkFail = (LinearLayout) findViewById(R.id.view_load_fail);
		mList = (ListView) findViewById(R.id.product_status);
		mAdapter = new OpenBoxDetailAdapter(this);
		mList.setAdapter(mAdapter);
		mIcon = (ImageView) findViewById(R.id.product_detail_icon);
		mOrder = (TextView) findViewById(R.id.product_detail_order);
		mDate = (TextView) findViewById(R.id.product_detail_date);
		mOrder.setText(mItem.getFlowNum());
		mDate.setText(mItem.getCurrentHandlerTime());
		mAction.setOnClickListener(this);
		mDeatil.setOnClickListener(this);
		// The icon URL already in the passed item is used, so the icon shows before any network
		// response.
		ImageLoader.getInstance().displayImage(mItem.getIconUrl(), mIcon,
				DisplayImageOption.createDefaultOption());
		setViewStatus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mItem == null) {
			return;
		}
		// The request runs on every resume, so coming back from a started screen such as the
		// evaluation screen reloads the status.
		requestData();
	}

	protected void setViewStatus() {
		// Only the evaluate status shows the action button. INVISIBLE keeps the button's layout
		// space, where GONE would collapse it.
		if (mItem.getStatus() == OpenBoxItem.FLAG_STATUS_EVALUATE) {
			mAction.setVisibility(View.VISIBLE);
		} else {
			mAction.setVisibility(View.INVISIBLE);
		}
		setToolBarTitle(getString(mItem.getStatusDesID()));
	}

	private void requestData() {
		ApiParams para = new ApiParams();
		para.add("username", Session.getInstance().getAccount());
		para.add("token", Session.getInstance().getToken());
		// The request carries the session account and token plus this record's ID.
		para.add("id", mItem.getID());
		HttpRequest request = new HttpRequest(
				Urls.Link.OPENBOX_DETAIL,
				para, getClass().getSimpleName());
		request.setResquetListener(new HttpRequest.IRequestListener<String>() {

			@Override
			public void OnPreExcute() {
				mLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void OnResponse(String object) throws JSONException {
				// Any response hides the failure view, even one whose status is not 1.
				mNetWorkFail.setVisibility(View.GONE);
				JSONObject jobject = new JSONObject(object);
				int status = jobject.getInt("status");
				// Only status 1 is applied; any other value leaves the item and the list as they
				// were.
				if (status == 1) {
					// getString throws JSONException if any of these keys is missing, and
					// OnResponse passes that exception on.
					String data = jobject.getString("detailList");
					String baseinfo = jobject.getString("baseInfo");
					String filelist = jobject.getString("fileList");
					JSONObject jbaseinfo = new JSONObject(baseinfo);

					mItem.setStatus(jbaseinfo.getInt("status"));
					mItem.setAddressExtend(jbaseinfo.getString("address"));

					// Clearing first means each load leaves exactly one product in the list.
					mItem.getProductList().clear();
					OpenBoxItem.ProductInfo product = new OpenBoxItem.ProductInfo();
					product.setProductCode(jbaseinfo.getString("productCode"));
					product.setType(jbaseinfo.getString("modelType"));
					product.setSerialNumber(jbaseinfo
							.getString("serialNumber"));
					product.setProjectDes(jbaseinfo
							.getString("productDescription"));

					product.setProductLine(jbaseinfo
							.getString("productLine"));
					product.setProductLineCNname(jbaseinfo
							.getString("productLineCnName"));
					product.setProductLineENname(jbaseinfo
							.getString("productLineEnName"));

					JSONArray filearray = new JSONArray(filelist);
					// Pictures go into the new product's own list. Each URL is domainPath followed
					// by filePath, for example "a/" and "b.jpg" give "a/b.jpg".
					ArrayList<String> piclist = product.getPictureList();
					for (int i = 0; i < filearray.length(); i++) {
						JSONObject jfobject = filearray.getJSONObject(i);
						String domainpath = jfobject.getString("domainPath");
						String filepath = jfobject.getString("filePath");
						piclist.add(domainpath + filepath);
					}
					mItem.getProductList().add(product);
					JSONArray array = new JSONArray(data);
					ArrayList<OpenBoxItem.StatusInfo> statusList = mItem.getSatusInfo();
					// The history is cleared and then refilled in server order, so each resume
					// replaces it instead of extending it.
					statusList.clear();
					for (int i = 0; i < array.length(); i++) {
						OpenBoxItem.StatusInfo statusinfo = new OpenBoxItem.StatusInfo();
						JSONObject jsobject = array.getJSONObject(i);
						// A missing or malformed field in one entry is ignored. Fields set before
						// the failure stay, and the entry is still added.
						try {
							statusinfo
									.setStatusName(jsobject
											.getString("statusName"));
							statusinfo.setSubmitTime(jsobject
									.getString("createTime"));
							statusinfo.setInfo(jsobject
									.getString("flowDescription"));
							statusinfo.setStatus(jsobject
									.getInt("status"));
						} catch (Exception e) {
						}
						statusList.add(statusinfo);
					}
					// The status may have changed, so the button and title are refreshed before
					// the list is updated.
					setViewStatus();
					mAdapter.addList(mItem.getSatusInfo());
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void OnErrorResponse(VolleyError error) {
				// Only the failure view is shown here; OnPostExcute hides the loading view.
				mNetWorkFail.setVisibility(View.VISIBLE);
			}

			@Override
			public void OnPostExcute() {
				mLoading.setVisibility(View.GONE);
			}
		});
		request.excuteStringRquest();
	}

	@Override
	public void onClick(View view) {
		// One listener serves both clickable views, dispatched by view ID.
		switch (view.getId()) {
		case R.id.openbox_detail:
			handlerDeatil();
			break;
		case R.id.product_action:
			handlerEvalution();
		default:
			break;
		}
	}

	private void handlerDeatil() {
		Intent intent = new Intent(this, DetailActivity.class);
		// Passes the item's detail value under "data".
		intent.putExtra("data", mItem.getDetail());
		startActivity(intent);
	}

	private void handlerEvalution() {
		Intent intent = new Intent(this, EvaluateActivity.class);
		// The evaluation screen receives the record type "openbox" and this record's ID.
		intent.putExtra("type", "openbox");
		intent.putExtra("id", mItem.getID());
		startActivity(intent);
	}

}
