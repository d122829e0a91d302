/*
 * Drives a form screen that builds one LcItem record, a list of products plus contact, region,
 * return address and shipping fields, which can be saved locally as a draft or submitted to the
 * server. init picks the starting record from the launching intent and fills the form. Child
 * screens for products, addresses, service points and barcode scans return through
 * onActivityResult, which updates either the form or mItem. saveData copies the form into mItem
 * and writes it through DataHelper. checkAndSubmit validates the form, fills mItem, builds the
 * parameters on a pool thread and sends the request on the main thread, deleting the local draft
 * when the server reports success.
 */
package com.talberel.service.module.lcwx;

import com.talberel.service.common.Urls;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talberel.service.R;
import com.talberel.service.account.Session;
import com.talberel.service.common.AppManager;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.common.CommonAdapter;
import com.talberel.service.common.FileRequest;
import com.talberel.service.common.ImageLoadHelper;
import com.talberel.service.common.ToastHelper;
import com.talberel.service.db.DataHelper;
import com.talberel.service.module.AddressActivity;
import com.talberel.service.module.AddressItem;
import com.talberel.service.module.NetworkActivity;
import com.talberel.service.module.NetworkItem;
import com.talberel.service.module.ResourceManager;
import com.talberel.service.qrscan.CaptureActivity;
import com.talberel.service.utils.DateUtils;
import com.talberel.service.utils.GenerateSequenceUtil;
import com.talberel.service.utils.ThreadPoolManager;
import com.duobgo.ui.dialogs.MaterialDialog;
import com.duobgo.ui.dialogs.Theme;
import com.duobgo.ui.material.views.ImageButton;
import com.duobgo.ui.material.views.LayoutRipple;
import com.duobgo.ui.material.widgets.ButtonII;
import com.duobgo.ui.materialedittext.MaterialEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LcNewActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the returning screen
	 * apart only by these values, so each must stay distinct.
	 */
	public static final int REQEST_RESULT_CODE = 1;
	public static final int REQEST_RESULT_MODIFY = 2;
	public static final int REQUEST_RESULT_NETWORK = 3;
	public static final int REQUEST_RESULT_ADDRESS = 4;
	public static final int REQUEST_RESULT_TAKE_ADDRESS = 6;
	public static final int REQUEST_SCAN_EXPRESSNUM = 5;
	
	private ImageButton mAdd;
	private ButtonII mSubmit;
	private ButtonII mSave;
	private LayoutRipple mSpinerLayout;
	private TextView mSpinerDes;
	private TextView mSpinerHelper;
	private TextView mSpinerlaber;
	private MaterialEditText mExpressNum;
	private ImageButton mExpressNumScanButton;
	
	private MaterialEditText mExpress;
	private ListView mProductList;
	
	protected ActionMode mActionMode;
	
	/**
	 * Record being edited. init replaces it when the intent carries one, and saveData and
	 * checkAndSubmit copy the form fields into it before they persist or send it.
	 */
	private LcItem mItem = new LcItem();
	private ProdcutionInfoAdapter mAdapter;
	/**
	 * Empty list handed to the adapter in init; the rows the adapter shows, read back through
	 * getContent, are what gets saved or submitted.
	 */
	private ArrayList<LcItem.ProductInfo> mContent = new ArrayList<LcItem.ProductInfo>();
	/**
	 * Scratch list used while deleting in action mode: checked products are gathered here first
	 * and removed afterwards.
	 */
	private ArrayList<LcItem.ProductInfo> mDeleted = new ArrayList<LcItem.ProductInfo>();
	
	private TextView mInfo;
	/**
	 * True means the next press of the select-all menu item checks every row; false means it
	 * clears them. Reset to true whenever the action mode ends.
	 */
	private boolean mIsSelectAll = true;
	private LayoutRipple mAddressLayout;
	private TextView mAddresslaber;
	private TextView mAddressDes;
	private TextView mAddressHelper;
	private MaterialEditText mAddressDetail;
	private com.duobgo.ui.material.views.TextView mAddressImport;
	private MaterialDialog mMaterialDialog;
	private Handler mHandler;
	/**
	 * Accumulates the province, city and region text across the three chained picker dialogs
	 * before it is shown in mAddressDes.
	 */
	private StringBuilder mAddressContent = new StringBuilder();
	private MaterialEditText mName;
	private MaterialEditText mPhone;
	private MaterialEditText mreAddress;
	private LayoutRipple mSpiner;
	private TextView mSpinerLaber;
	private TextView mReq;
	private TextView mTakeAress;
	/**
	 * Position of the product row opened for editing, read when the edit screen returns. Being
	 * static, it is shared by every instance of this activity.
	 */
	private static int sCurrentSelect;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lc_new);
		setTitle(getString(R.string.maintian_txt_new_title));
		initToolbar();
		// Handler on the main looper; postData uses it to run the network call back on the UI
		// thread after parameters are built on a pool thread.
		mHandler = new Handler(Looper.getMainLooper());
		mInfo = (TextView) findViewById(R.id.maintian_new_info);
		mAdd = (ImageButton) findViewById(R.id.maintian_new_add);
		mSave = (ButtonII) findViewById(R.id.maintian_save);
		mSubmit = (ButtonII) findViewById(R.id.maintian_submit);
		mSpiner = (LayoutRipple) findViewById(R.id.maintain_req_item_spinner);
		mSpinerLaber = (TextView) findViewById(R.id.maintain_req_item_spinner_laber);
		mExpress = (MaterialEditText) findViewById(R.id.maintian_express);
		mExpressNum = (MaterialEditText) findViewById(R.id.maintian_expressnum);
		mExpressNumScanButton = (ImageButton) findViewById(R.id.maintian_expressnum_scan);
		mProductList = (ListView) findViewById(R.id.maintain_new_list);
		mSpinerlaber = (TextView) findViewById(R.id.maintian_item_spinner_laber);
		mSpinerHelper = (TextView) findViewById(R.id.maintian_item_spinner_helper);
		mSpinerDes = (TextView) findViewById(R.id.maintain_network_des);
		mSpinerLayout = (LayoutRipple) findViewById(R.id.maintain_network_content);
		mAddressLayout = (LayoutRipple) findViewById(R.id.address_content_layout);
		mAddresslaber = (TextView) findViewById(R.id.address_content_laber);
		mAddressHelper = (TextView) findViewById(R.id.address_content_helper);
		mAddressDes = (TextView) findViewById(R.id.address_content_des);
		mAddressImport = (com.duobgo.ui.material.views.TextView) findViewById(R.id.address_import);
		mAddressDetail = (MaterialEditText) findViewById(R.id.address_detail);
		mName = (MaterialEditText) findViewById(R.id.address_name);
		mPhone = (MaterialEditText) findViewById(R.id.address_phone);
		mreAddress = (MaterialEditText) findViewById(R.id.maintian_readdress);
		mReq = (TextView) findViewById(R.id.maintian_req);
		mTakeAress = (TextView) findViewById(R.id.take_address_import);
		mAdapter = new ProdcutionInfoAdapter(this);
		mProductList.setAdapter(mAdapter);
		mAdd.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		mSave.setOnClickListener(this);
		mSpinerLayout.setOnClickListener(this);
		mAddressLayout.setOnClickListener(this);
		mExpressNumScanButton.setOnClickListener(this);
		mAddressImport.setOnClickListener(this);
		mSpiner.setOnClickListener(this);
		// Starts the request field at the first entry of the req array, so it holds text before
		// the user opens the picker.
		mReq.setText(getResources().getStringArray(R.array.req)[0]);
		mSpinerLaber.setVisibility(View.VISIBLE);
		mTakeAress.setOnClickListener(this);
		// init must run after the views and the adapter are set up, since it fills them from the
		// intent or the default address.
		init();
	}

	/**
	 * Chooses the starting record. With "maintian_detail_data" an existing draft is reopened and
	 * keeps its ID; with "maintian_detail_data_more" the given record is copied in with a new ID;
	 * otherwise a blank record gets a new ID, the default icon and, if there is one, the default
	 * address. Every branch marks the record as a draft.
	 */
	private void init() {
		// Built once and reused: a modal progress dialog that cannot be cancelled, shown by
		// postData and dismissed in OnPostExcute.
		mMaterialDialog = new MaterialDialog.Builder(this).content(R.string.submiting).theme(Theme.LIGHT).cancelable(false).progress(true, 0).build();
		mProductList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		mProductList.setMultiChoiceModeListener(mMutilChoiceListener);
		mProductList.setOnItemClickListener(mOnItemClickListener);
		mAdapter.addList(mContent);
        mAdapter.notifyDataSetChanged();
		LcItem item = (LcItem) getIntent().getSerializableExtra("maintian_detail_data");
		LcItem more = (LcItem) getIntent().getSerializableExtra("maintian_detail_data_more");
		if (item != null) {
			mItem = item;
			mItem.setStatus(LcItem.FLAG_STATUS_DRAFT);
			mExpress.setText(mItem.getExpress());
			mExpressNum.setText(mItem.getExpressNum());
			mName.setText(mItem.getUsername());
			mPhone.setText(mItem.getUserPhone());
			mreAddress.setText(mItem.getReAddress());
			mReq.setText(mItem.getCustomerReq());
			mAddressDetail.setText(mItem.getAddress());
			// The region and service point labels are only switched to the filled style when the
			// stored text is non-empty, so an empty draft keeps the hint look.
			if (mItem.getNetwork() != null && !TextUtils.isEmpty(mItem.getNetwork())) {
				mSpinerlaber.setVisibility(View.VISIBLE);
				mSpinerDes.setTextColor(getResources().getColor(R.color.context_text_color));
				mSpinerDes.setText(mItem.getNetwork());
			}
			if (mItem.getRegion() != null && !TextUtils.isEmpty(mItem.getRegion())) {
				mAddresslaber.setVisibility(View.VISIBLE);
				mAddressDes.setTextColor(getResources().getColor(R.color.context_text_color));
				mAddressDes.setText(mItem.getRegion());
				mAddressHelper.setVisibility(View.GONE);
			}
			mAdapter.addList(item.getProductList());
	        mAdapter.notifyDataSetChanged();
		} else if (more != null) {
			//new
			mItem = more;
			mName.setText(mItem.getUsername());
			mPhone.setText(mItem.getUserPhone());
			mAddressDetail.setText(mItem.getAddress());
			// A fresh sequence number makes the copied record a new draft instead of overwriting
			// the one it came from.
			mItem.setID(GenerateSequenceUtil.generateSequenceNo());
			mItem.setStatus(LcItem.FLAG_STATUS_DRAFT);
			mAdapter.getContent().addAll(more.getProductList());
			if (mItem.getRegion() != null && !TextUtils.isEmpty(mItem.getRegion())) {
				mAddresslaber.setVisibility(View.VISIBLE);
				mAddressDes.setTextColor(getResources().getColor(R.color.context_text_color));
				mAddressDes.setText(mItem.getRegion());
				mAddressHelper.setVisibility(View.GONE);
			}
			
		} else {
			mItem.setID(GenerateSequenceUtil.generateSequenceNo());
			mItem.setStatus(LcItem.FLAG_STATUS_DRAFT);
			mItem.setIconUrl(ImageLoadHelper.getInstance().getDefaultMaintainDrawablePath());
			AddressItem addressitem = ResourceManager.getInstance().getDefaultAddress();
			if (addressitem != null) {
				mName.setText(addressitem.getUser());
				mPhone.setText(addressitem.getPhone());
				mAddressDetail.setText(addressitem.getAddress());
				// The region is shown only when it is not empty and differs from the
				// unhealthy_txt_address placeholder text, which checkAndSubmit also treats as "no
				// region chosen".
				if (!TextUtils.isEmpty(addressitem.getRegion()) && !TextUtils.equals(addressitem.getRegion(), getString(R.string.unhealthy_txt_address))) {
					mAddresslaber.setVisibility(View.VISIBLE);
					mAddressDes.setTextColor(getResources().getColor(R.color.context_text_color));
					mAddressDes.setText(addressitem.getRegion());
					mAddressHelper.setVisibility(View.GONE);
				}
			}
		}

		// Refreshes the product count line after whichever branch ran.
		setInfoNum();
	}
	
	/**
	 * Shows the zero-products text for an empty list, otherwise formats the maintian_txt_info
	 * pattern with the count, e.g. 3 rows gives that string with 3 filled in.
	 */
	private void setInfoNum() {
		if (mAdapter.getCount() == 0) {
			mInfo.setText(R.string.maintian_txt_info_zero);
		} else {
			String infoFormat = getResources().getString(R.string.maintian_txt_info);
			mInfo.setText(String.format(infoFormat, mAdapter.getCount()));
		}
	}

	private void startAddActivity() {
		Intent intent = new Intent(this, ProductNewActivity.class);
		startActivityForResult(intent, REQEST_RESULT_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; a cancelled child screen leaves the form unchanged.
		if (requestCode == REQEST_RESULT_CODE && resultCode == Activity.RESULT_OK) {
			//new
			LcItem.ProductInfo info = (LcItem.ProductInfo) data.getSerializableExtra("DATA");
			if (info != null) {
				// Stamping the product with the record's ID links it to this record when the
				// product rows are written to the database.
				info.setID(mItem.getID());
				mAdapter.add(info);
				mAdapter.notifyDataSetChanged();
				setInfoNum();
			}
		} else if (requestCode == REQEST_RESULT_MODIFY && resultCode == Activity.RESULT_OK) {
			//modify
			LcItem.ProductInfo info = (LcItem.ProductInfo) data.getSerializableExtra("DATA");
			if (info != null) {
				info.setID(mItem.getID());
				// Replaces the edited product: the row at the position stored when it was opened
				// is removed and the returned product is added.
				mAdapter.remove(sCurrentSelect);
				mAdapter.add(info);
				mAdapter.notifyDataSetChanged();
				setInfoNum();
			}
		} else if (requestCode == REQUEST_RESULT_NETWORK && resultCode == Activity.RESULT_OK) {
			NetworkItem item = (NetworkItem) data.getSerializableExtra("network_item_data");
			if (item != null) {
				mSpinerDes.setText(item.getTitle());
				mSpinerDes.setTextColor(getResources().getColor(R.color.context_text_color));
				mSpinerlaber.setVisibility(View.VISIBLE);
				mSpinerHelper.setVisibility(View.INVISIBLE);
				mItem.setNetwork(item.getTitle());
			}
		} else if (requestCode == REQUEST_RESULT_ADDRESS && resultCode == Activity.RESULT_OK) {
			AddressItem item = (AddressItem) data.getSerializableExtra("address_item_data");
			if (item != null) {
				// A picked contact address updates both mItem and the form, so it is kept even
				// before the next save.
				mItem.setAddress(item.getAddress());
				mItem.setUsername(item.getUser());
				mItem.setUserPhone(item.getPhone());
				mItem.setRegion(item.getRegion());
				mName.setText(item.getUser());
				mPhone.setText(item.getPhone());
				mAddressDetail.setText(item.getAddress());
				if (!TextUtils.isEmpty(item.getRegion()) && !TextUtils.equals(item.getRegion(), getString(R.string.unhealthy_txt_address))) {
					mAddresslaber.setVisibility(View.VISIBLE);
					mAddressDes.setTextColor(getResources().getColor(R.color.context_text_color));
					mAddressDes.setText(item.getRegion());
					mAddressHelper.setVisibility(View.GONE);
				}
			}
		} else if (requestCode == REQUEST_RESULT_TAKE_ADDRESS && resultCode == Activity.RESULT_OK) {
			AddressItem item = (AddressItem) data.getSerializableExtra("address_item_data");
			if (item != null) {
			    // Builds the return address by joining region and address with no separator, and
			    // puts the picked entry's phone into the express field.
			    mreAddress.setText(new StringBuilder().append(item.getRegion()).append(item.getAddress()).toString());
			    mExpress.setText(item.getPhone());
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SCAN_EXPRESSNUM) {
			String value = data.getStringExtra("capture_data");
			if (value != null) {
				mExpressNum.setText(value);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		// Routes every registered click by view ID; views not listed here fall through to default
		// and do nothing.
		switch (view.getId()) {
		case R.id.maintian_new_add:
			startAddActivity();
			break;
		case R.id.maintain_req_item_spinner:
			selectReq();
			break;
		case R.id.take_address_import:
			selectTakeAddress();
			break;
		case R.id.maintian_expressnum_scan:
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, REQUEST_SCAN_EXPRESSNUM);
			break;
		case R.id.maintain_network_content:
			selectNetwork();
			break;
		case R.id.maintian_save:
			saveData();
			break;
		case R.id.maintian_submit:
			checkAndSubmit();
			break;
		case R.id.address_import:
			selectAddress();
			break;
		case R.id.address_content_layout:
			selectProvince();
			break;

		default:
			break;
		}
	}
	
	/**
	 * selectAddress and selectTakeAddress open the same picker in select mode and differ only in
	 * request code, which decides whether the result fills the contact fields or the return
	 * address fields.
	 */
	private void selectAddress() {
		Intent intent = new Intent(this, AddressActivity.class);
		intent.putExtra("address_data_select", true);
		startActivityForResult(intent, REQUEST_RESULT_ADDRESS);
	}

	private void selectTakeAddress() {
        Intent intent = new Intent(this, AddressActivity.class);
        intent.putExtra("address_data_select", true);
        startActivityForResult(intent, REQUEST_RESULT_TAKE_ADDRESS);
    }
	
	private void selectReq() {
		mSpinerHelper.setVisibility(View.INVISIBLE);
		// The list dialog writes the chosen entry into mReq; the positive button is labelled
		// cancel and only closes the dialog.
		new MaterialDialog.Builder(this).items(getResources().getTextArray(R.array.req)).backgroundColor(getResources().getColor(R.color.white)).itemColor(getResources().getColor(R.color.context_text_color)).itemsCallback(new MaterialDialog.ListCallback() {
			
			@Override
			public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
					mReq.setText(text);
					mReq.setTextColor(getResources().getColor(R.color.context_text_color));
					mSpinerLaber.setVisibility(View.VISIBLE);
					mSpinerHelper.setVisibility(View.INVISIBLE);
			}
		}).positiveText(android.R.string.cancel).show();
	}

	/**
	 * Checks fields in a fixed order and flags only the first one that fails, so the user fixes
	 * one problem per press. Order: at least one product, name, request, return address, express,
	 * phone, region, address detail.
	 */
	private void checkAndSubmit() {
		if (mAdapter.getContent().size() == 0) {
			ToastHelper.showLongToast(this.getBaseContext(), R.string.maintian_txt_product_null);
		} else if (TextUtils.isEmpty(mName.getText().toString())) {
			mName.setError(getString(R.string.maintian_txt_name_null));
		} else if (TextUtils.isEmpty(mReq.getText().toString())) {
			mReq.setError(getString(R.string.maintian_txt_req_null));
		} else if (TextUtils.isEmpty(mreAddress.getText().toString())) {
			mreAddress.setError(getString(R.string.maintian_txt_readdress_null));
		} else if (TextUtils.isEmpty(mExpress.getText().toString())) {
			mExpress.setError(getString(R.string.maintian_txt_phone_null));
		} else if (TextUtils.isEmpty(mPhone.getText().toString())) {
			mPhone.setError(getString(R.string.maintian_txt_phone_null));
		} else if (TextUtils.isEmpty(mAddressDes.getText().toString()) || TextUtils.equals(mAddressDes.getText().toString(), getString(R.string.unhealthy_txt_address))) {
			mAddressHelper.setVisibility(View.VISIBLE);
		}  else if (TextUtils.isEmpty(mAddressDetail.getText().toString())) {
			mAddressDetail.setError(getString(R.string.unhealthy_txt_address_detail_null));
		} else {
			mItem.setCurrentHandlerTime(DateUtils.getTime("yyyy-MM-dd HH:mm:ss"));
			mItem.setExpress(mExpress.getText().toString());
			// Expressnum and network are cleared on the record, while getPara reads the express
			// number straight from its input field.
			mItem.setExpressNum("");
			mItem.setNetwork("");
			// Packs contact data into one semicolon-joined string name;phone;region;detail, e.g.
			// name "A", phone "1", region "R", detail "D" gives "A;1;R;D". getPara sends this
			// value as "address".
			mItem.setAddress(new StringBuilder().append(mName.getText().toString()).append(";").append(mPhone.getText().toString()).append(";").append(mAddressDes.getText().toString()).append(";").append(mAddressDetail.getText().toString()).toString());
		
			// The record's product list is refilled from the adapter so getPara serialises exactly
			// the rows on screen.
			ArrayList<LcItem.ProductInfo> content = mItem.getProductList();
			content.clear();
			content.addAll(mAdapter.getContent());
			
			postData();
		}
	}

	/**
	 * Shows the progress dialog on the UI thread, builds the parameters on a ThreadPoolManager
	 * thread because getPara encodes picture files, then posts request.excute back to the main
	 * looper.
	 */
	private void postData() {
		mMaterialDialog.show();
		
		final FileRequest request = new FileRequest(getBaseContext(), Urls.Link.MAINTIAN_CREATE);
		request.setFileRequestListener(new FileRequest.IFileRequestListener() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String result = new String(response);
				JSONObject json;
				try {
					json = new JSONObject(result);
					// Only status 1 counts as success. Any other status, or a reply that is not
					// such JSON, shows the failure toast and keeps the activity open.
					if (json.getInt("status") == 1) {
						ToastHelper.showLongToast(getApplicationContext(), R.string.unhealthy_txt_product_submit_success);
						// The local draft and its product rows are removed only after the server
						// accepts the submission, so a failed submit leaves any saved draft in
						// place.
						DataHelper.getInstance(getBaseContext()).deleteLc(mItem);
						DataHelper.getInstance(getBaseContext()).deleteLcProduct(mItem);
						AppManager.getInstance().finishActivity(LcNewActivity.this);
					} else {
						ToastHelper.showLongToast(getApplicationContext(), R.string.unhealthy_txt_product_submit_fail);
					}
				} catch (JSONException e) {
						e.printStackTrace();
						ToastHelper.showLongToast(getApplicationContext(), R.string.unhealthy_txt_product_submit_fail);
				}
			
			}
			
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				ToastHelper.showLongToast(getApplicationContext(), R.string.unhealthy_txt_product_submit_fail);
			}

			@Override
			public void OnPreExcute() {
				
			}

			@Override
			public void OnPostExcute() {
				// Runs after the request ends, whether it succeeded or failed, so the progress
				// dialog is always closed once the request has run.
				mMaterialDialog.dismiss();
			}
		});
		
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			
			@Override
			public void run() {
				try {
					request.addParameter("jsondata", getPara());
					request.addParameter("isLc", "1");
					// Empty mark and reAddress values are sent as empty strings so both parameters
					// are always present.
					if (TextUtils.isEmpty(mReq.getText().toString())) {
						request.addParameter("mark", "");
					} else {
						request.addParameter("mark", mReq.getText().toString());
					}
					if (TextUtils.isEmpty(mreAddress.getText().toString())) {
						request.addParameter("reAddress", "");
					} else {
						request.addParameter("reAddress", mreAddress.getText().toString());
					}
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							request.excute();
						}
					});
					
				} catch (JSONException e) {
					// the request is not sent when the parameters cannot be built
				}
			}
		});

	}
	
	/**
	 * Serialises mItem's product list and the form into one JSON string. Each product gets type,
	 * productDes, a fixed productLine, serialNumber and a productIcon array with one "JPG," +
	 * FileRequest.getFileParameter(path) entry per picture. Username and token come from Session;
	 * productLine and stationName are fixed strings.
	 */
	private String getPara() throws JSONException {
		JSONObject para = new JSONObject();
		JSONArray producarry = new JSONArray();
		// Uses mItem's product list, so checkAndSubmit must copy the adapter rows into it before
		// postData runs.
		ArrayList<LcItem.ProductInfo> productlist = mItem.getProductList();
        for (LcItem.ProductInfo item : productlist) {
            JSONObject object = new JSONObject();
            object.put("type", item.getType());
            object.put("productDes", item.getProjectDes());
            object.put("productLine", "17");
            object.put("serialNumber", item.getSerialNumber());
            ArrayList<String> piclist = new ArrayList<String>();
            for(String pic : item.getPictureList()) {
            	piclist.add("JPG,"+ FileRequest.getFileParameter(pic));
            }
            JSONArray picarray = new JSONArray(piclist);
            object.put("productIcon", picarray);
            producarry.put(object);
        }
        para.put("productInfo", producarry);
        para.put("username", Session.getInstance().getAccount());
        para.put("token", Session.getInstance().getToken());
        para.put("address", mItem.getAddress());
        para.put("express", mExpress.getText().toString());
        para.put("expressnum", mExpressNum.getText().toString());
        para.put("stationName", "lechange");
        return para.toString();
	}

	/**
	 * Hides the helper text, then opens the service point list in select mode; the chosen title
	 * arrives under REQUEST_RESULT_NETWORK.
	 */
	private void selectNetwork() {
		mSpinerHelper.setVisibility(View.INVISIBLE);
		Intent intent = new Intent(this, NetworkActivity.class);
		intent.putExtra("network_data_select", true);
		startActivityForResult(intent, REQUEST_RESULT_NETWORK);
	}
	
	/**
	 * Copies every form field into mItem, takes the first product's icon as the record icon,
	 * stamps each product with the record ID and stores it. On success the updated record is
	 * returned under "add_item" with RESULT_OK, otherwise RESULT_CANCELED; the activity finishes
	 * in both cases.
	 */
	private void saveData() {
		mItem.setCurrentHandlerTime(DateUtils.getTime("yyyy-MM-dd HH:mm:ss"));
		mItem.setExpress(mExpress.getText().toString());
		mItem.setExpressNum(mExpressNum.getText().toString());
		// Unlike checkAndSubmit, a draft keeps name, phone, region and detail in separate fields,
		// which init reads back when the draft is reopened.
		mItem.setAddress(mAddressDetail.getText().toString());
		mItem.setUsername(mName.getText().toString());
		mItem.setUserPhone(mPhone.getText().toString());
		mItem.setRegion(mAddressDes.getText().toString());
		mItem.setReAddress(mreAddress.getText().toString());
		mItem.setCustomerReq(mReq.getText().toString());
		
		ArrayList<LcItem.ProductInfo> content = mItem.getProductList();
		content.clear();
		content.addAll(mAdapter.getContent());
		
		if (content.size() > 0) {
			LcItem.ProductInfo item = content.get(0);
			mItem.setIconUrl(item.getIconUrl());
		}
		
		for(LcItem.ProductInfo info : content) {
		    info.setID(mItem.getID());
		}
		
		if (updateDB()) {
			ToastHelper.showLongToast(this, R.string.unhealthy_txt_save_suceess);
			Intent intent = new Intent();
			intent.putExtra("add_item", mItem);
			setResult(Activity.RESULT_OK, intent);
		} else {
			ToastHelper.showLongToast(this, R.string.unhealthy_txt_save_fail);
			setResult(Activity.RESULT_CANCELED);
		}
		AppManager.getInstance().finishActivity(this);
	}

	/**
	 * Updates the record row if one with this ID exists and inserts it otherwise, then deletes all
	 * product rows of the record and inserts the current ones. It stops at the first failed
	 * product insert and returns false.
	 */
	private boolean updateDB() {
		boolean success = false;
		ArrayList<LcItem.ProductInfo> content = mItem.getProductList();
		if (DataHelper.getInstance(this).getLcCount(mItem.getID()) > 0) {
			success = DataHelper.getInstance(this).updateLc(mItem);
		} else {
			success = DataHelper.getInstance(this).insertLc(mItem);
		}
		if (success) {
			success = DataHelper.getInstance(this).deleteLcProduct(mItem);
			if (success) {
				for (LcItem.ProductInfo item : content) {
					success = DataHelper.getInstance(this).insertLcProduct(item);
					if (!success) {
						break;
					}
				}
			}
		}
		return success;
	}

	/**
	 * Long-press selection mode for the product list: the action bar is hidden while it is active,
	 * the discard item removes checked rows, and the select-all item toggles all checks.
	 */
	private final AbsListView.MultiChoiceModeListener mMutilChoiceListener = new AbsListView.MultiChoiceModeListener() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			Log.d("lcnew", "onCreateActionMode, mode:" + mode + ",menu:" + menu);
			// Kept so onItemClick can tell whether selection mode is active and so
			// setActionModeTitle can retitle it.
			mActionMode = mode;
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.action_mode_discard, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			mActionBar.hide();
			mDeleted.clear();
			// Returns false because nothing in the menu changes here; it also empties mDeleted
			// whenever the menu is prepared.
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mActionBar.show();
			mActionMode = null;
			mIsSelectAll = true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if (item.getItemId() == R.id.menu_discard) {
				mDeleted.clear();
				// Checked products are collected first and removed afterwards, because removing
				// rows while walking positions would shift the positions still to be read.
				SparseBooleanArray checked = mProductList.getCheckedItemPositions();
				for (int i = 0; i < checked.size(); ++i) {
					if (checked.valueAt(i)) {
						mDeleted.add((LcItem.ProductInfo) mAdapter.getItem(checked.keyAt(i)));
					}
				}
				
				for (LcItem.ProductInfo data : mDeleted) {
					mAdapter.remove(data);
				}
				mAdapter.notifyDataSetChanged();
				setInfoNum();
				// Ending the mode restores the action bar through onDestroyActionMode.
				mode.finish();
			} else if (item.getItemId() == R.id.menu_select_all) {
				// Example: first press with mIsSelectAll true sets it to false and checks every
				// row, since each row is set to !false; the next press clears them all again.
				if (mIsSelectAll) {
					item.setTitle(R.string.menu_select_no);
					mIsSelectAll = false;
				} else {
					item.setTitle(R.string.menu_select_all);
					mIsSelectAll = true;
				}
				
				for (int i = 0; i < mProductList.getCount(); i++) {
					mProductList.setItemChecked(i, !mIsSelectAll);
				}
			}
			
			return true;
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
			// Retitles the mode with the current checked count on every check change.
			setActionModeTitle(mode, mProductList.getCheckedItemCount());
		}
	};
	
	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Outside selection mode a tap opens the product for editing and remembers its
			// position for the REQEST_RESULT_MODIFY result; inside it the tap marks the row
			// checked.
			if (mActionMode == null) {
				LcItem.ProductInfo item = (LcItem.ProductInfo) mAdapter.getItem(position);
				Intent intent = new Intent(LcNewActivity.this, ProductNewActivity.class);
				intent.putExtra("maintian_detail_data", item);
				startActivityForResult(intent, LcNewActivity.REQEST_RESULT_MODIFY);
				sCurrentSelect = position;
			} else {
				mProductList.setItemChecked(position, true);
			}
		}
	};
	
	private void setActionModeTitle(ActionMode mode, int count) {
        // Sets the title on mActionMode, the mode stored in onCreateActionMode, formatting the
        // maintian_txt_product_select string with the count.
        mActionMode.setTitle(String.format(getString(R.string.maintian_txt_product_select), count));
    }
	
	/**
	 * First of three chained dialogs: choosing a province opens the city list, choosing a city
	 * opens the region list. The buffer is cleared here, so each run starts a new region text.
	 */
	private void selectProvince() {
        mAddressContent.delete(0, mAddressContent.length());
        new MaterialDialog.Builder(this).items(ResourceManager.getInstance().getDistrict().getItemProvices())
        .backgroundColor(getResources().getColor(R.color.white))
        .title(R.string.unhealthy_txt_province)
        .itemColor(getResources().getColor(R.color.context_text_color))
        .itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                mAddressContent.append(text.toString());
                selectCity(text.toString());
            }
        }).positiveText(android.R.string.cancel).show();
    }

    /**
     * Appends the city unless it equals the whole buffer so far. Example: province "X" fills the
     * buffer with "X"; city "X" is then skipped, and region "Y" leaves "XY".
     */
    protected void selectCity(final String provice) {
        new MaterialDialog.Builder(this).items(ResourceManager.getInstance().getDistrict().getItemCitys(provice))
        .backgroundColor(getResources().getColor(R.color.white))
        .title(R.string.unhealthy_txt_city)
        .itemColor(getResources().getColor(R.color.context_text_color))
        .itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                if (!TextUtils.equals(mAddressContent.toString(), text.toString())) {
                    mAddressContent.append(text.toString());
                }
                selectRegion(text.toString());
            }
        }).positiveText(android.R.string.cancel).show();
    }

    /**
     * Last step of the chain: only here is the combined text shown in mAddressDes, so a cancelled
     * chain leaves the shown region unchanged.
     */
    protected void selectRegion(String city) {
        new MaterialDialog.Builder(this).items(ResourceManager.getInstance().getDistrict().getItemRegoin(city))
        .backgroundColor(getResources().getColor(R.color.white))
        .title(R.string.unhealthy_txt_region)
        .itemColor(getResources().getColor(R.color.context_text_color))
        .itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                mAddressContent.append(text.toString());
                mAddresslaber.setVisibility(View.VISIBLE);
                mAddressHelper.setVisibility(View.GONE);
                mAddressDes.setTextColor(getResources().getColor(R.color.context_text_color));
                mAddressDes.setText(mAddressContent.toString());
            }
        }).positiveText(android.R.string.cancel).show();
    }
	
	/**
	 * List adapter that shows each product's type, serial number and icon.
	 */
	public class ProdcutionInfoAdapter extends CommonAdapter<LcItem.ProductInfo> {

		public ProdcutionInfoAdapter(Activity activity) {
			super(activity);
		}

		class ViewHolder {
			TextView type;
			TextView serialnumber;
			ImageView icon;
			RelativeLayout layout;
			TextView delete;
		}
		
		/**
		 * Reuses convertView with a ViewHolder so findViewById runs only when a row view is first
		 * inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LcItem.ProductInfo item = (LcItem.ProductInfo) getItem(position);
			ViewHolder holder;
			if (convertView == null){  
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_maintian_list_product_item, parent, false);
                holder.icon = (ImageView) convertView.findViewById(R.id.maintain_product_icon);
                holder.type = (TextView) convertView.findViewById(R.id.maintain_product_type);
                holder.serialnumber = (TextView) convertView.findViewById(R.id.maintain_product_serialNumber);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.maintain_product_layout);
                holder.delete = (com.duobgo.ui.material.views.TextView) convertView.findViewById(R.id.maintain_product_action_delete);
                convertView.setTag(holder);  
            } else {  
                holder = (ViewHolder) convertView.getTag();  
            }
			
			// The first row gets a different background from the rest; the background is set on
			// every bind because recycled views may carry either one.
			if(position == 0) {
                holder.layout.setBackgroundResource(R.drawable.background_product_item_special);
            } else {
                holder.layout.setBackgroundResource(R.drawable.background_product_item);
            }
			
	        holder.type.setText(item.getType());
	        // Loads the product icon asynchronously into the row's ImageView with the adapter's
	        // mOptions.
	        ImageLoader.getInstance().displayImage(item.getIconUrl(), holder.icon, mOptions);
	        holder.serialnumber.setText(item.getSerialNumber());
	        return convertView;  
		}
	
	}
}
