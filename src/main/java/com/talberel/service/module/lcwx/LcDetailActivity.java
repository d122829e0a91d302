/*
 * Shows one LcItem received as a serializable intent extra, refreshes it from the server on every
 * resume, and re-renders the header, status timeline and action buttons from its status.
 * setViewStatus is the one place that maps status to visible controls. It runs after the first
 * binding, after each server refresh, and right after a successful accept or reject. Accept and
 * reject each set the new status locally and schedule a quiet reload one second later. On a
 * confirm item the accept button first asks for a payment type in a single-choice dialog; in the
 * evaluate and finish statuses the same button starts evaluation or reopens the item. mItem is
 * shared mutable state that every response updates in place.
 */
package com.talberel.service.module.lcwx;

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
import com.talberel.service.common.ImageLoadHelper;
import com.talberel.service.common.ProgressRequestAdaper;
import com.talberel.service.common.ToastHelper;
import com.talberel.service.module.EvaluateActivity;
import com.duobgo.ui.dialogs.MaterialDialog;
import com.duobgo.ui.material.views.LayoutRipple;
import com.duobgo.ui.material.widgets.ButtonII;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LcDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key under which the LcItem arrives; LcAdapter uses this constant when it launches the
     * screen.
     */
    public static final String MAINTAIN_DETAIL_DATA = "maintain_detail_data";
    /**
     * Request tags for the accept and reject posts; onDestroy cancels requests under these tags.
     */
    public static final String HTTP_TAG_ACCEPT = "DoorDetailActivity_ACCEPT";
    public static final String HTTP_TAG_REJECT = "DoorDetailActivity_REJECT";

    private ListView mList;
    private LcDetailAdapter mAdapter;
    /**
     * Built lazily on the first accept tap and then reused for later taps.
     */
    private MaterialDialog mAcceptMaterailDialog;

    private LayoutRipple mProductList;
    private LayoutRipple mDetail;

    private ButtonII mAccept;
    private ButtonII mReject;
    private TextView mPay;
    private LinearLayout mPayLayout;
    private LinearLayout mDeatailTimeLayout;
    private TextView mDetailTime;
    private LinearLayout mLoading;
    private LinearLayout mNetWorkFail;
    /**
     * Main-looper handler that runs the delayed reload after accept or reject on the UI thread.
     */
    private Handler mHander;

    private LcItem mItem;
    private TextView mOrder;
    private TextView mDate;
    private ImageView mIcon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintian_detail);
        initToolbar();
        mProductList = (LayoutRipple) findViewById(R.id.maintian_product_list);
        mDeatailTimeLayout = (LinearLayout) findViewById(R.id.maintain_detail_time_layout);
        mDetailTime = (TextView) findViewById(R.id.maintain_detail_time);
        mDetail = (LayoutRipple) findViewById(R.id.maintian_detail);
        mAccept = (ButtonII) findViewById(R.id.maintian_submit_accpet);
        mReject = (ButtonII) findViewById(R.id.maintian_submit_reject);
        mPay = (TextView) findViewById(R.id.maintain_detail_pay);
        mPayLayout = (LinearLayout) findViewById(R.id.maintain_detail_pay_layout);
        // When the extra is missing, the screen closes and returns before any listener or view
        // setup, so the rest of the class assumes mItem is non-null.
        mItem = (LcItem) getIntent().getSerializableExtra(MAINTAIN_DETAIL_DATA);
        if(mItem==null){
            AppManager.getInstance().finishActivity(this);
            return;
        }
        mProductList.setOnClickListener(this);
        mDetail.setOnClickListener(this);
        mAccept.setOnClickListener(this);
        mReject.setOnClickListener(this);
        setToolBarTitle(getString(mItem.getStatusDesID()));
        setToolBarBackgroud(getResources().getColor(R.color.toobar_backgroud_yellow));
        setToolBarTitleColor(getResources().getColor(R.color.white));
        setToolBarsetNavigationIcon(R.drawable.ic_arrow_back_white600_24dp);
        initView();
    }

    private void initView() {
        mHander = new Handler(Looper.getMainLooper());
        mLoading = (LinearLayout) findViewById(R.id.view_loading);
        mNetWorkFail = (LinearLayout) findViewById(R.id.view_load_fail);
        mList = (ListView) findViewById(R.id.product_status);
        mAdapter = new LcDetailAdapter(this);
        mList.setAdapter(mAdapter);
        // The timeline first shows the status list carried in the extra, so rows are visible
        // before the server responds.
        mAdapter.addList(mItem.getSatusInfo());
        mAdapter.notifyDataSetChanged();
        mIcon = (ImageView) findViewById(R.id.product_detail_icon);
        mOrder = (TextView) findViewById(R.id.product_detail_order);
        mDate = (TextView) findViewById(R.id.product_detail_date);
        mOrder.setText(mItem.getFlowNum());
        mDate.setText(mItem.getCurrentHandlerTime());
        ImageLoader.getInstance().displayImage(mItem.getIconUrl(), mIcon, DisplayImageOption.createDefaultOption());
        setViewStatus();
    }

    private void setViewStatus() {
        // Only a confirm item shows the price and both accept and reject. Every other status
        // starts with both buttons hidden, and the later checks may show accept again with
        // different text.
        if (mItem.getStatus() == LcItem.FLAG_STATUS_CONFIRM) {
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
        // In the evaluate status the accept button becomes the evaluate action; handerAccpet
        // branches on the same status to open EvaluateActivity.
        if (mItem.getStatus() == LcItem.FLAG_STATUS_EVALUATE) {
            mAccept.setVisibility(View.VISIBLE);
            mAccept.setText(R.string.action_evluate);
            mAccept.setBackgroundResource(R.drawable.button_shape_bg_red_stroke);
        }
        // In the finish status the accept button becomes the product-list action and the
        // completion time is formatted into its string resource; every other status hides that
        // row.
        if (mItem.getStatus() == LcItem.FLAG_STATUS_FINISH) {
            mAccept.setVisibility(View.VISIBLE);
            mAccept.setText(R.string.maintian_txt_product_list);
            mAccept.setBackgroundResource(R.drawable.button_shape_bg_red_stroke);
            mDeatailTimeLayout.setVisibility(View.VISIBLE);
            mDetailTime
                    .setText(String.format(getString(R.string.maintian_txt_detail_time_content), mItem.getDetailTime()));
        } else {
            mDeatailTimeLayout.setVisibility(View.GONE);
        }
        // The title is reset because the status may have changed since onCreate set it.
        setToolBarTitle(getString(mItem.getStatusDesID()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return from a launched screen, such as the evaluation
        // screen, and shows the loading view each time.
        requestData(true);
    }

    /*
     * 请求状态信息
     */
    private void requestData(final boolean isshow) {
        // The request sends the session account, the token and the item id, and is tagged with
        // this class's simple name.
        ApiParams para = new ApiParams();
        para.add("username", Session.getInstance().getAccount());
        para.add("token", Session.getInstance().getToken());
        para.add("id", mItem.getID());
        HttpRequest request = new HttpRequest(Urls.Link.MAINTIAN_DETAIL,
                para, getClass().getSimpleName());
        request.setResquetListener(new HttpRequest.IRequestListener<String>() {
            
            @Override
            public void OnPreExcute() {
                // isshow is true only when called from onResume; the delayed reloads pass false,
                // so the list updates without the loading overlay.
                if (isshow) {
                    mLoading.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void OnResponse(String object) throws JSONException {
                // Any delivered response hides the failure view, but a status other than 1 leaves
                // mItem and the screen unchanged.
                mNetWorkFail.setVisibility(View.GONE);
                JSONObject jobject = new JSONObject(object);
                int status = jobject.getInt("status");
                if (status == 1) {
                    // The three sections arrive as strings and are each parsed again as JSON.
                    // getString throws JSONException on a missing key, and the product list is
                    // cleared at the next step, so a missing base-info key after that point leaves
                    // mItem with no product and only some fields updated.
                    String statusdata = jobject.getString("detailList");
                    String baseinfo = jobject.getString("baseInfo");
                    String filelist = jobject.getString("fileList");
                    JSONObject jbaseinfo = new JSONObject(baseinfo);
                    mItem.getProductList().clear();
                    mItem.setID(jbaseinfo.getString("id"));
                    mItem.setCurrentHandlerTime(jbaseinfo.getString("createTime"));
                    mItem.setExpress(jbaseinfo.getString("expressName"));
                    mItem.setExpressNum(jbaseinfo.getString("expressNo"));
                    mItem.setAddressExtend(jbaseinfo.getString("address"));
                    mItem.setNetwork(jbaseinfo.getString("serviceOutlets"));
                    mItem.setStatus(jbaseinfo.getInt("status"));
                    mItem.setCustomerReq(jbaseinfo.getString("mark"));
                    mItem.setReAddress(jbaseinfo.getString("reAddress"));
                    // The response describes exactly one product. It is built from baseInfo
                    // fields, replaces any previous product, and uses the default maintenance
                    // drawable path as its icon.
                    LcItem.ProductInfo product = new LcItem.ProductInfo();
                    product.setType(jbaseinfo.getString("modelType"));
                    product.setSerialNumber(jbaseinfo.getString("serialNumber"));
                    product.setProjectDes(jbaseinfo.getString("productDescription"));
                    product.setProductLine(jbaseinfo.getString("productLine"));
                    product.setProductLineCNname(jbaseinfo.getString("productLineCnName"));
                    product.setProductLineENname(jbaseinfo.getString("productLineEnName"));
                    product.setIconUrl(ImageLoadHelper.getInstance().getDefaultMaintainDrawablePath());
                    JSONArray filearray = new JSONArray(filelist);
                    ArrayList<String> piclist = product.getPictureList();
                    // Each picture URL is domainPath followed directly by filePath with nothing in
                    // between, so "a/" and "b.jpg" give "a/b.jpg".
                    for (int i = 0; i < filearray.length(); i++) {
                        JSONObject jfobject = filearray.getJSONObject(i);
                        String domainpath = jfobject.getString("domainPath");
                        String filepath = jfobject.getString("filePath");
                        piclist.add(domainpath + filepath);
                    }
                    mItem.getProductList().add(product);
                    JSONArray array = new JSONArray(statusdata);
                    // The status list inside mItem is cleared and refilled in place, in the order
                    // the server sends.
                    ArrayList<LcItem.StatusInfo> statusList = mItem.getSatusInfo();
                    statusList.clear();
                    for (int i = 0; i < array.length(); i++) {
                        LcItem.StatusInfo statusinfo = new LcItem.StatusInfo();
                        JSONObject jsobject = array.getJSONObject(i);
                        // Read errors inside one entry are swallowed. Fields read before the
                        // failing key keep their values, the later ones stay unset, and the entry
                        // is still added to the list.
                        try {
                            statusinfo.setStatusName(jsobject.getString("statusName"));
                            statusinfo.setSubmitTime(jsobject.getString("createTime"));
                            statusinfo.setInfo(jsobject.getString("productDescription"));
                            statusinfo.setStatus(jsobject.getInt("status"));
                        } catch (Exception e) {
                        }
                        statusList.add(statusinfo);
                    }
                    // Re-renders the controls from the server's status, then hands the refreshed
                    // status list to the adapter.
                    setViewStatus();
                    mAdapter.addList(mItem.getSatusInfo());
                    mAdapter.notifyDataSetChanged();
                }
            }
            
            @Override
            public void OnErrorResponse(VolleyError error) {
                // Only request failures reported through this callback show the failure view; a
                // response whose status is not 1 does not.
                mNetWorkFail.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void OnPostExcute() {
                if (isshow) {
                    mLoading.setVisibility(View.GONE);
                }
            }
        });
        request.excuteStringRquest();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; onCreate registers this activity as the click listener on four
        // views.
        switch (v.getId()) {
        case R.id.maintian_product_list:
            startProductList();
            break;

        case R.id.maintian_detail:
            handerDeatail();
            break;

        case R.id.maintian_submit_accpet:
            handerAccpet();
            break;

        case R.id.maintian_submit_reject:
            handerReject();
            break;

        }
    }

    /**
     * Passes whatever getDetail returns, under the key "data", to the shared DetailActivity.
     */
    private void handerDeatail() {
        Intent intent = new Intent(this, com.talberel.service.module.DetailActivity.class);
        intent.putExtra("data", mItem.getDetail());
        startActivity(intent);
    }

    /**
     * Reject acts only while the item waits for confirmation; a tap in any other status does
     * nothing.
     */
    private void handerReject() {
        if (mItem.getStatus() == LcItem.FLAG_STATUS_CONFIRM) {
            postRejectData();
        }
    }

    private void handerAccpet() {
        if (mItem.getStatus() == LcItem.FLAG_STATUS_CONFIRM) {
            // The dialog preselects index 0, and the chosen index is what postAccpetData sends as
            // the payment type.
            if (mAcceptMaterailDialog == null) {
                mAcceptMaterailDialog = new MaterialDialog.Builder(this).title(R.string.pay_txt_select)
                        .items(R.array.pay_type)
                        .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {

                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                postAccpetData(which);
                                return true;
                            }
                        })
                        .positiveText(R.string.action_choose).build();
            }
            mAcceptMaterailDialog.show();
        } else if (mItem.getStatus() == LcItem.FLAG_STATUS_EVALUATE) {
            Intent intent = new Intent(LcDetailActivity.this, EvaluateActivity.class);
            intent.putExtra("type", "maintain");
            intent.putExtra("id", mItem.getID());
            startActivity(intent);
        } else if (mItem.getStatus() == LcItem.FLAG_STATUS_FINISH) {
            Intent intent = new Intent(LcDetailActivity.this, LcNewActivity.class);
            intent.putExtra("maintian_detail_data_more", mItem);
            startActivity(intent);
            AppManager.getInstance().finishActivity(this);
        }
    }

    /**
     * type is the index chosen in the payment dialog, sent as a decimal string: the second entry
     * sends "1". ProgressRequestAdaper shows progress with the submitting text while the post
     * runs.
     */
    protected void postAccpetData(int type) {
        ApiParams para = new ApiParams();
        para.add("username", Session.getInstance().getAccount());
        para.add("token", Session.getInstance().getToken());
        para.add("id", mItem.getID());
        para.add("paymentType", String.valueOf(type));
        HttpRequest request = new HttpRequest(Urls.Link.MAINTIAN_ACCEPT,
                para, LcDetailActivity.HTTP_TAG_ACCEPT);
        request.setResquetListener(new ProgressRequestAdaper<String>(this, R.string.submiting) {

            @Override
            public void OnResponse(String object) throws JSONException {
                JSONObject jobject = new JSONObject(object);
                int status = jobject.getInt("status");
                if (status == 1) {
                    ToastHelper.showLongToast(getApplicationContext(), R.string.unhealthy_txt_product_submit_success);
                    // The FEEDBACK status is set locally and rendered at once; 1000 ms later the
                    // quiet reload replaces it with the server's data.
                    mItem.setStatus(LcItem.FLAG_STATUS_FEEDBACK);
                    setViewStatus();
                    mHander.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            requestData(false);
                        }
                    }, 1000);
                } else {
                    ToastHelper.showLongToast(getApplicationContext(), R.string.unhealthy_txt_product_submit_fail);
                }
            }
        });
        request.excuteStringRquest();
    }

    /**
     * Follows the same flow as postAccpetData, but sends a reason parameter and shows no dialog.
     * On success the item moves locally to the evaluate status, which turns accept into the
     * evaluate button until the reload arrives.
     */
    protected void postRejectData() {
        ApiParams para = new ApiParams();
        para.add("username", Session.getInstance().getAccount());
        para.add("token", Session.getInstance().getToken());
        para.add("id", mItem.getID());
        para.add("reason", "");
        HttpRequest request = new HttpRequest(Urls.Link.MAINTIAN_REJECT,
                para, LcDetailActivity.HTTP_TAG_REJECT);
        request.setResquetListener(new ProgressRequestAdaper<String>(this, R.string.submiting) {

            @Override
            public void OnResponse(String object) throws JSONException {
                JSONObject jobject = new JSONObject(object);
                int status = jobject.getInt("status");
                if (status == 1) {
                    ToastHelper.showLongToast(getApplicationContext(), R.string.unhealthy_txt_product_submit_success);
                    mItem.setStatus(LcItem.FLAG_STATUS_EVALUATE);
                    setViewStatus();
                    mHander.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            requestData(false);
                        }
                    }, 1000);
                } else {
                    ToastHelper.showLongToast(getApplicationContext(), R.string.unhealthy_txt_product_submit_fail);
                }
            }
        });
        request.excuteStringRquest();
    }

    /**
     * Opens the product list with the current item and closes this screen, so leaving the list
     * does not return here.
     */
    private void startProductList() {
        Intent intent = new Intent(this, ProductListActivity.class);
        intent.putExtra("maintian_detail_data", mItem);
        startActivity(intent);
        AppManager.getInstance().finishActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog prevents a shown window from outliving the activity; the requests
        // still pending under the accept and reject tags are then cancelled.
        if (mAcceptMaterailDialog != null) {
            mAcceptMaterailDialog.dismiss();
        }
        HttpRequest.cancelAll(HTTP_TAG_ACCEPT);
        HttpRequest.cancelAll(HTTP_TAG_REJECT);
    }
}
