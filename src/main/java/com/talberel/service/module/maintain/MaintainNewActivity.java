/*
 * Lets a user compose a maintenance order: a list of products plus courier name, tracking number,
 * service station and a contact address, then either save it as a local draft or post it to the
 * server. onCreate binds the views and calls init, which fills the form from an existing draft,
 * from a re-order template, or from the default address for a new order. Product, station, address
 * and scanned tracking-number choices come back through onActivityResult keyed by the request
 * codes. Save writes mItem and its products to DataHelper. Submit validates the fields, builds
 * JSON in getPara on a pool thread and sends it with FileRequest, deleting the local draft when
 * the server answers status 1.
 */
package com.talberel.service.module.maintain;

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
import com.talberel.service.module.maintain.MaintainItem.ProductInfo;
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

public class MaintainNewActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult dispatches on these exact
	 * values, so each must stay distinct.
	 */
	public final static int REQEST_RESULT_CODE = 1;
	public final static int REQEST_RESULT_MODIFY = 2;
	public final static int REQUEST_RESULT_NETWORK = 3;
	public final static int REQUEST_RESULT_ADDRESS = 4;
	public final static int REQUEST_SCAN_EXPRESSNUM = 5;

	private ImageButton mAdd;

	private TextView mInfo;

	/**
	 * Non-null only while the list's multi-choice action mode is open; the item click listener
	 * reads it to choose between opening a product and checking its row.
	 */
	protected ActionMode mActionMode;

	/**
	 * Bound to the main looper so work finished on a pool thread can start the network request
	 * back on the UI thread.
	 */
	private Handler mHandler;

	private ListView mProductList;
	private ProdcutionInfoAdapter mAdapter;

	/**
	 * Position of the product row opened for editing; when the edited product returns with
	 * REQEST_RESULT_MODIFY, the row at this position is removed before the new one is added.
	 */
	private static int sCurrentSelect;

	/**
	 * The order being built; its ID is stamped onto every ProductInfo, and its product list is
	 * refilled from the adapter on save and on submit.
	 */
	private MaintainItem mItem = new MaintainItem();

	private ArrayList<ProductInfo> mContent = new ArrayList<ProductInfo>();

	/**
	 * Products picked for deletion in action mode, gathered before any removal so that removing
	 * items cannot shift the checked positions still being read.
	 */
	private ArrayList<ProductInfo> mDeleted = new ArrayList<ProductInfo>();

	/**
	 * Toggle for the select-all menu entry; true means the next press checks every row, and it is
	 * reset to true whenever the action mode closes.
	 */
	private boolean mIsSelectAll = true;

	private ButtonII mSubmit;

	private ButtonII mSave;

	private MaterialEditText mExpress;

	private MaterialEditText mExpressNum;
	
	private ImageButton mExpressNumScanButton;

	private TextView mSpinerlaber;

	private TextView mSpinerDes;

	private MaterialDialog mMaterialDialog;

	private TextView mSpinerHelper;

	private LayoutRipple mSpinerLayout;

	/**
	 * Region text built up across the province, city and region dialogs; cleared at the start of
	 * each selectProvince.
	 */
	private StringBuilder mAddressContent = new StringBuilder();

	private com.duobgo.ui.material.views.TextView mAddressImport;

	private MaterialEditText mAddressDetail;

	private TextView mAddresslaber;

	private TextView mAddressDes;
	private LayoutRipple mAddressLayout;
	private TextView mAddressHelper;

	private MaterialEditText mName;

	private MaterialEditText mPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintain_new);

		setTitle(getString(R.string.maintian_txt_new_title));

		initToolbar();

		// Views and listeners must be set up before init, because init writes into these widgets
		// and the adapter.
		mHandler = new Handler(Looper.getMainLooper());
		mInfo = (TextView) findViewById(R.id.maintian_new_info);
		mAdd = (ImageButton) findViewById(R.id.maintian_new_add);
		mSave = (ButtonII) findViewById(R.id.maintian_save);
		mSubmit = (ButtonII) findViewById(R.id.maintian_submit);
		mExpress = (MaterialEditText) findViewById(R.id.maintian_express);
		mExpressNum = (MaterialEditText) findViewById(R.id.maintian_expressnum);
		mExpressNumScanButton = (ImageButton)findViewById(R.id.maintian_expressnum_scan);
		mProductList = (ListView) findViewById(R.id.maintain_new_list);
		mSpinerlaber = (TextView) findViewById(R.id.maintian_item_spinner_laber);
		mSpinerHelper = (TextView) findViewById(R.id.maintian_item_spinner_helper);
		mSpinerDes = (TextView) findViewById(R.id.maintain_network_des);
		mSpinerLayout = (LayoutRipple) findViewById(R.id.maintain_network_content);
		mAddressLayout = (LayoutRipple) findViewById(R.id.address_content_layout);
		mAddresslaber = (TextView) findViewById(R.id.address_content_laber);
		mAddressHelper=(TextView)findViewById(R.id.address_content_helper);
		mAddressDes = (TextView) findViewById(R.id.address_content_des);
		mAddressImport = (com.duobgo.ui.material.views.TextView) findViewById(R.id.address_import);
		mAddressDetail = (MaterialEditText) findViewById(R.id.address_detail);
		mName = (MaterialEditText) findViewById(R.id.address_name);
		mPhone = (MaterialEditText) findViewById(R.id.address_phone);

		mAdapter = new ProdcutionInfoAdapter(this);
		mProductList.setAdapter(mAdapter);

		mAdd.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		mSave.setOnClickListener(this);
		mSpinerLayout.setOnClickListener(this);
		mAddressLayout.setOnClickListener(this);
		mExpressNumScanButton.setOnClickListener(this);

		mAddressImport.setOnClickListener(this);

		init();

	}

	/**
	 * Builds the non-cancelable progress dialog shown during submit and configures modal
	 * multi-choice on the list. It then picks one of three sources: an existing draft under
	 * "maintian_detail_data" keeps its ID, a template under "maintian_detail_data_more" gets a
	 * fresh ID so it saves as a separate order, and otherwise a new order gets a fresh ID, the
	 * default icon and the default address. Each path forces draft status.
	 */
	private void init() {

		mMaterialDialog = new MaterialDialog.Builder(this).content(R.string.submiting).theme(Theme.LIGHT).cancelable(false).progress(true, 0).build();

		mProductList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

		mProductList.setMultiChoiceModeListener(mMutilChoiceListener);

		mProductList.setOnItemClickListener(mOnItemClickListener);

		mAdapter.addList(mContent);
		mAdapter.notifyDataSetChanged();

		MaintainItem item = (MaintainItem) getIntent().getSerializableExtra("maintian_detail_data");
		MaintainItem more = (MaintainItem) getIntent().getSerializableExtra("maintian_detail_data_more");
		if (item != null) {
			mItem = item;
			mItem.setStatus(MaintainItem.FLAG_STATUS_DRAFT);
			mExpress.setText(mItem.getExpress());
			mExpressNum.setText(mItem.getExpressNum());
			mName.setText(mItem.getUsername());
			mPhone.setText(mItem.getUserPhone());
			mAddressDetail.setText(mItem.getAddress());
			// A region is shown only when non-empty; the label appears, the text takes the normal
			// colour and the helper hint is hidden.
			if (mItem.getRegion() != null && !TextUtils.isEmpty(mItem.getRegion()) ) {
				mAddresslaber.setVisibility(View.VISIBLE);
				mAddressDes.setTextColor(getResources().getColor(R.color.context_text_color));
				mAddressDes.setText(mItem.getRegion());
				mAddressHelper.setVisibility(View.GONE);
			}
			mAdapter.addList(item.getProductList());
			mAdapter.notifyDataSetChanged();
		} else if (more != null) {
			mItem = more;
		    mName.setText(mItem.getUsername());
		    mPhone.setText(mItem.getUserPhone());
		    mAddressDetail.setText(mItem.getAddress());
			mItem.setID(GenerateSequenceUtil.generateSequenceNo());
			mItem.setStatus(MaintainItem.FLAG_STATUS_DRAFT);
			mAdapter.getContent().addAll(more.getProductList());
			if (mItem.getRegion() != null && !TextUtils.isEmpty(mItem.getRegion()) ) {
				mAddresslaber.setVisibility(View.VISIBLE);
				mAddressDes.setTextColor(getResources().getColor(R.color.context_text_color));
				mAddressDes.setText(mItem.getRegion());
				mAddressHelper.setVisibility(View.GONE);
			}
		} else {// 新建订单
			mItem.setID(GenerateSequenceUtil.generateSequenceNo());
			mItem.setStatus(MaintainItem.FLAG_STATUS_DRAFT);
			mItem.setIconUrl(ImageLoadHelper.getInstance().getDefaultMaintainDrawablePath());
			AddressItem addressitem=ResourceManager.getInstance().getDefaultAddress();
			if(addressitem!=null){
				mName.setText(addressitem.getUser());
				mPhone.setText(addressitem.getPhone());
				mAddressDetail.setText(addressitem.getAddress());
				// A region equal to the unhealthy_txt_address string is treated as the placeholder
				// and left undisplayed, so the helper stays visible.
				if(!TextUtils.isEmpty(addressitem.getRegion())&&!TextUtils.equals(addressitem.getRegion(),getString(R.string.unhealthy_txt_address))){
					mAddresslaber.setVisibility(View.VISIBLE);
					mAddressDes.setTextColor(getResources().getColor(R.color.context_text_color));
					mAddressDes.setText(addressitem.getRegion());
					mAddressHelper.setVisibility(View.GONE);
				}
			}
		}
		// An edited order and a re-order both show the station they carry.
		if (mItem.getNetwork() != null && !TextUtils.isEmpty(mItem.getNetwork())) {
			mSpinerlaber.setVisibility(View.VISIBLE);
			mSpinerDes.setTextColor(getResources().getColor(R.color.context_text_color));
			mSpinerDes.setText(mItem.getNetwork());
		}

		// Runs after every path so the summary reflects whatever products were loaded, including
		// zero.
		setInfoNum();

	}

	/**
	 * Shows a dedicated message for an empty list, otherwise formats the count into
	 * maintian_txt_info, e.g. three products give that string with 3 substituted.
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
		Intent intent = new Intent(MaintainNewActivity.this, ProductNewActivity.class);
		startActivityForResult(intent, REQEST_RESULT_CODE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQEST_RESULT_CODE && resultCode == Activity.RESULT_OK) {
			ProductInfo info = (ProductInfo) data.getSerializableExtra("DATA");
			if (info != null) {
				info.setID(mItem.getID());
				mAdapter.add(info);
				mAdapter.notifyDataSetChanged();
				setInfoNum();
			}
		} else if (requestCode == REQEST_RESULT_MODIFY && resultCode == Activity.RESULT_OK) {
			ProductInfo info = (ProductInfo) data.getSerializableExtra("DATA");
			if (info != null) {
				info.setID(mItem.getID());
				// The edited product replaces the old row by removing the remembered position
				// first and then adding the returned copy.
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
				// The station helper is hidden once a station is chosen, undoing the error hint
				// that checkAndSubmit shows when none is set.
				mSpinerHelper.setVisibility(View.INVISIBLE);
				mItem.setNetwork(item.getTitle());
			}
		} else if (requestCode == REQUEST_RESULT_ADDRESS && resultCode == Activity.RESULT_OK) {
			AddressItem item = (AddressItem) data.getSerializableExtra("address_item_data");
			if (item != null) {
				// An imported address updates both mItem and the form fields; the region again
				// follows the same placeholder rule as in init.
				mItem.setAddress(item.getAddress());
				mItem.setUsername(item.getUser());
				mItem.setUserPhone(item.getPhone());
				mItem.setRegion(item.getRegion());
				mName.setText(item.getUser());
				mPhone.setText(item.getPhone());
				mAddressDetail.setText(item.getAddress());
				if(!TextUtils.isEmpty(item.getRegion())&&!TextUtils.equals(item.getRegion(),getString(R.string.unhealthy_txt_address))){
					mAddresslaber.setVisibility(View.VISIBLE);
					mAddressDes.setTextColor(getResources().getColor(R.color.context_text_color));
					mAddressDes.setText(item.getRegion());
					mAddressHelper.setVisibility(View.GONE);
				}
			}
		}else if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_SCAN_EXPRESSNUM){
			// The scanner returns its text under "capture_data", which is copied into the
			// tracking-number field as is.
			String value = data.getStringExtra("capture_data");
			if(value != null){
				mExpressNum.setText(value);
			}
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.maintian_new_add:
			startAddActivity();
			break;
		case R.id.maintian_expressnum_scan:
			startActivityForResult(new Intent(MaintainNewActivity.this, CaptureActivity.class), REQUEST_SCAN_EXPRESSNUM);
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
		}

	}

	/**
	 * Opens the address list in selection mode; the pick returns under REQUEST_RESULT_ADDRESS.
	 */
	private void selectAddress() {
		Intent intent = new Intent(MaintainNewActivity.this, AddressActivity.class);
		intent.putExtra("address_data_select", true);
		startActivityForResult(intent, REQUEST_RESULT_ADDRESS);
	}

	/**
	 * Validates in a fixed order and stops at the first failure, flagging only that field:
	 * courier, tracking number, station, at least one product, name, phone, region (empty or
	 * placeholder), then detail. Only when all pass are the form values copied into mItem and
	 * postData called.
	 */
	private void checkAndSubmit() {
		
		if (TextUtils.isEmpty(mExpress.getText().toString())) {
			mExpress.setError(getString(R.string.maintian_txt_express_null));
		} else if (TextUtils.isEmpty(mExpressNum.getText().toString())) {
			mExpressNum.setError(getString(R.string.maintian_txt_expressnum_null));
		} else if (mItem.getNetwork() == null || TextUtils.isEmpty(mItem.getNetwork())) {
			mSpinerHelper.setVisibility(View.VISIBLE);
			mSpinerHelper.setText(R.string.maintian_txt_network_null);
		} else if (mAdapter.getContent().size() == 0) {
			ToastHelper.showLongToast(getBaseContext(), R.string.maintian_txt_product_null);
		} else if (TextUtils.isEmpty(mName.getText().toString())) {
			mName.setError(getString(R.string.maintian_txt_name_null));
		} else if (TextUtils.isEmpty(mPhone.getText().toString())) {
			mPhone.setError(getString(R.string.maintian_txt_phone_null));
		}else if (TextUtils.isEmpty(mAddressDes.getText().toString()) || TextUtils.equals(mAddressDes.getText().toString(), getString(R.string.unhealthy_txt_address))) {
			mAddressHelper.setVisibility(View.VISIBLE);
		}else if (TextUtils.isEmpty(mAddressDetail.getText().toString())) {
			mAddressDetail.setError(getString(R.string.unhealthy_txt_address_detail_null));
		} else {// 检测字段ok！

			mItem.setCurrentHandlerTime(DateUtils.getTime("yyyy-MM-dd HH:mm:ss"));
			mItem.setExpress(mExpress.getText().toString());
			mItem.setExpressNum(mExpressNum.getText().toString());
			mItem.setNetwork(mSpinerDes.getText().toString());
			// For submit the address is packed into one semicolon-joined string of name, phone,
			// region and detail, e.g. "A;555;R;D". saveData instead stores these as separate
			// fields.
			mItem.setAddress(mName.getText().toString()+";"+mPhone.getText().toString()+";"+mAddressDes.getText().toString()+";"+mAddressDetail.getText().toString());
			ArrayList<ProductInfo> content = mItem.getProductList();
			// The product list is cleared and refilled so the order holds exactly the adapter's
			// current rows, with removals included.
			content.clear();
			content.addAll(mAdapter.getContent());
			
			postData();
			
		}

	}

	/**
	 * Shows the progress dialog, then registers callbacks: status 1 in the JSON reply deletes the
	 * local draft and its products and finishes the screen; any other status, a JSON parse error
	 * or an HTTP failure shows a failure toast. The dialog is dismissed in OnPostExcute.
	 */
	private void postData() { 
		
		mMaterialDialog.show();
		
		final FileRequest request = new FileRequest(getBaseContext(),Urls.Link.MAINTIAN_CREATE);
		request.setFileRequestListener(new FileRequest.IFileRequestListener() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String result = new String(response);
				try {
					JSONObject objec = new JSONObject(result);
					int status = objec.getInt("status");
					if(status ==1){
						ToastHelper.showLongToast(getApplicationContext(), R.string.unhealthy_txt_product_submit_success);
						// Both the order row and its product rows are deleted, so a submitted
						// order no longer appears among local drafts.
						DataHelper.getInstance(getBaseContext()).deleteMaintain(mItem);
						DataHelper.getInstance(getBaseContext()).deleteMaintainProduct(mItem);
						AppManager.getInstance().finishActivity(MaintainNewActivity.this);
					}else{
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
				mMaterialDialog.dismiss();
			}
		});

       // getPara runs on a ThreadPoolManager task, and excute is posted back through mHandler so
       // the request starts on the main thread.
       Runnable task = new Runnable() {
           @Override 
           public void run() {
				try {
					request.addParameter("jsondata", getPara());
					
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							request.excute();
						}
					});
					
				} catch (JSONException e) {
				}
           }
       }; 
       ThreadPoolManager.getInstance().addTask(task);
      
		
	}
 
	/**
	 * Serialises mItem's product list, which checkAndSubmit has just refilled, so it must run
	 * after that copy. Each product carries type, description, product line, serial number and a
	 * productIcon array; session account and token, the packed address, courier, tracking number
	 * and station name come from mItem, Session and the form.
	 */
	private String getPara() throws JSONException {
		JSONObject para = new JSONObject();
		JSONArray producarry  = new JSONArray();
		ArrayList<ProductInfo> productlist = mItem.getProductList();
		
		for(ProductInfo item : productlist){
			JSONObject object = new JSONObject();
			object.put("type", item.getType());
			object.put("productDes", item.getProjectDes());
			object.put("productLine", item.getProductLine());
			object.put("serialNumber", item.getSerialNumber());
			
			ArrayList<String> piclist = new ArrayList<String>();
			for(String pic:item.getPictureList()){
				// Each picture entry is the prefix "JPG," followed by whatever
				// FileRequest.getFileParameter returns for that picture path.
				piclist.add("JPG," +FileRequest.getFileParameter(pic));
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
		para.put("stationName", mSpinerDes.getText().toString());
		
		return para.toString();
	}

	/**
	 * Hides the station error hint before opening the station list in selection mode; the choice
	 * returns under REQUEST_RESULT_NETWORK.
	 */
	private void selectNetwork() {
		mSpinerHelper.setVisibility(View.INVISIBLE);
		Intent intent = new Intent(MaintainNewActivity.this, NetworkActivity.class);
		intent.putExtra("network_data_select", true);
		startActivityForResult(intent, REQUEST_RESULT_NETWORK);
	}

	/**
	 * Copies the form into mItem as separate fields and refills its product list from the adapter.
	 * The first product's icon becomes the order icon, and every product is stamped with the order
	 * ID before updateDB. On success the item is returned under "add_item" with RESULT_OK,
	 * otherwise RESULT_CANCELED; the screen finishes in both cases.
	 */
	private void saveData() {
		mItem.setCurrentHandlerTime(DateUtils.getTime("yyyy-MM-dd HH:mm:ss"));
		mItem.setExpress(mExpress.getText().toString());
		mItem.setExpressNum(mExpressNum.getText().toString());
		mItem.setAddress(mAddressDetail.getText().toString());
		mItem.setUsername(mName.getText().toString());
		mItem.setUserPhone(mPhone.getText().toString());
		mItem.setRegion(mAddressDes.getText().toString());
		ArrayList<ProductInfo> content = mItem.getProductList();
		content.clear();
		content.addAll(mAdapter.getContent());
		if (content.size() > 0) {
			ProductInfo item = content.get(0);
			mItem.setIconUrl(item.getIconUrl());
		}
		for (ProductInfo info : content) {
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
	 * Updates the order row when its ID already has a row, otherwise inserts it. The product rows
	 * are then replaced wholesale: all rows for the order are deleted and each product inserted
	 * again, returning false at the first failed step, so a failure mid-way leaves only the
	 * products inserted so far.
	 */
	private boolean updateDB() {
		ArrayList<ProductInfo> content = mItem.getProductList();
		boolean result = false;
		if (DataHelper.getInstance(this).getMaintainCount(mItem.getID()) > 0) {
			result = DataHelper.getInstance(this).updateMaintain(mItem);
		} else {
			result = DataHelper.getInstance(this).insertMaintain(mItem);
		}
		if (result) {
			result = DataHelper.getInstance(this).deleteMaintainProduct(mItem);
			if (result) {
				for (ProductInfo item : content) {
					result = DataHelper.getInstance(this).insertMaintainProduct(item);
					if (!result)
						return result;
				}
			}
		} else {
			return result;
		}

		return result;
	}

	/**
	 * Adapter that renders one row per ProductInfo with its icon, type and serial number, reusing
	 * rows through a ViewHolder stored in the view's tag.
	 */
	public class ProdcutionInfoAdapter extends CommonAdapter<ProductInfo> {

		public ProdcutionInfoAdapter(Activity activity) {
			super(activity);
		}

		class ViewHolder {
			RelativeLayout layout;
			ImageView icon;
			TextView type;
			TextView serialnumber;
			TextView delete;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ProductInfo item = (ProductInfo) getItem(position);
			final ViewHolder holder;
			if (convertView == null) {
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

			// Recycled rows must have their background reset each time; only position 0 gets the
			// special background, so the top row looks different.
			if (position == 0) {
				holder.layout.setBackgroundResource(R.drawable.background_product_item_special);
			} else {
				holder.layout.setBackgroundResource(R.drawable.background_product_item);
			}

			holder.type.setText(item.getType());
			ImageLoader.getInstance().displayImage(item.getIconUrl(), holder.icon, mOptions);
			holder.serialnumber.setText(item.getSerialNumber());
			return convertView;
		}
	}

	/**
	 * Drives the discard and select-all menu while rows are being checked. Opening the mode hides
	 * the action bar and clears mDeleted; closing it shows the bar, clears mActionMode and resets
	 * the select-all toggle.
	 */
	private final AbsListView.MultiChoiceModeListener mMutilChoiceListener = new AbsListView.MultiChoiceModeListener() {

		@Override
		public boolean onCreateActionMode(ActionMode action_mode, Menu menu) {
			Log.d("devuser", "onCreateActionMode, mode:" + action_mode + ",menu:" + menu);
			mActionMode = action_mode;

			MenuInflater inflater = action_mode.getMenuInflater();
			inflater.inflate(R.menu.action_mode_discard, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode action_mode, Menu menu) {
			mActionBar.hide();
			mDeleted.clear();
			// Returning false tells the framework the menu was not changed here.
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode action_mode) {
			mActionBar.show();
			mActionMode = null;
			mIsSelectAll = true;

		}

		@Override
		public boolean onActionItemClicked(ActionMode action_mode, MenuItem item) {

			if (item.getItemId() == R.id.menu_discard) {

				mDeleted.clear();

				// Checked positions come from the ListView; only entries whose value is true are
				// still checked, since unchecked positions can remain in the array as false.
				SparseBooleanArray checkedItems = mProductList.getCheckedItemPositions();

				for (int i = 0; i < checkedItems.size(); i++) {
					if (checkedItems.valueAt(i)) {
						mDeleted.add((ProductInfo) mAdapter.getItem(checkedItems.keyAt(i)));
					}
				}
				for (ProductInfo data : mDeleted) {
					mAdapter.remove(data);
				}

				mAdapter.notifyDataSetChanged();
				setInfoNum();
				action_mode.finish();
				return true;
			} else if (item.getItemId() == R.id.menu_select_all) {
				// With the flag initially true, the first press retitles the item to select-none,
				// sets the flag false and checks every row with !false; the next press sets it
				// true and unchecks them all.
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
		public void onItemCheckedStateChanged(ActionMode action_mode, int position, long id, boolean checked) {

			// The action mode title is refreshed on every check change with the current checked
			// count.
			setActionModeTitle(action_mode, mProductList.getCheckedItemCount());
		}

	};

	/**
	 * Outside action mode a tap opens the product for editing and remembers its position for the
	 * REQEST_RESULT_MODIFY result; inside action mode the tap only checks the row.
	 */
	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mActionMode == null) {

				ProductInfo item = (ProductInfo) mAdapter.getItem(position);
				Intent intent = new Intent(MaintainNewActivity.this, ProductNewActivity.class);
				intent.putExtra("maintian_detail_data", item);
				startActivityForResult(intent, REQEST_RESULT_MODIFY);
				sCurrentSelect = position;
			} else {
				mProductList.setItemChecked(position, true);
			}
		}
	};

	private void setActionModeTitle(ActionMode action_mode, int count) {

		mActionMode.setTitle(String.format(getString(R.string.maintian_txt_product_select), count));
	}

	/**
	 * Starts a chained pick: province, then its cities, then its regions, with each chosen name
	 * appended to mAddressContent. The region text on screen changes only when the last dialog
	 * makes its selection; cancelling earlier leaves the display as it was.
	 */
	private void selectProvince() {
		mAddressContent.delete(0, mAddressContent.length());
		new MaterialDialog.Builder(this).items(ResourceManager.getInstance().getDistrict().getItemProvices()).backgroundColor(getResources().getColor(R.color.white)).title(R.string.unhealthy_txt_province).itemColor(getResources().getColor(R.color.context_text_color)).itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
				mAddressContent.append(charSequence.toString());
				selectCity(charSequence.toString());

			}
		}).positiveText(android.R.string.cancel).show();

	}

	protected void selectCity(String provice) {
		new MaterialDialog.Builder(this).items(ResourceManager.getInstance().getDistrict().getItemCitys(provice)).backgroundColor(getResources().getColor(R.color.white)).title(R.string.unhealthy_txt_city).itemColor(getResources().getColor(R.color.context_text_color)).itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {

				// The city is appended only when the text built so far differs from it, so a city
				// named the same as its province, e.g. province X with city X, is not written
				// twice.
				if (!TextUtils.equals(mAddressContent.toString(), charSequence.toString())) {
					mAddressContent.append(charSequence.toString());
				}

				selectRegion(charSequence.toString());
			}
		}).positiveText(android.R.string.cancel).show();
	}

	protected void selectRegion(String city) {
		new MaterialDialog.Builder(this).items(ResourceManager.getInstance().getDistrict().getItemRegoin(city)).backgroundColor(getResources().getColor(R.color.white)).title(R.string.unhealthy_txt_region).itemColor(getResources().getColor(R.color.context_text_color)).itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
				mAddressContent.append(charSequence.toString());

				mAddresslaber.setVisibility(View.VISIBLE);
				mAddressHelper.setVisibility(View.GONE);
				mAddressDes.setTextColor(getResources().getColor(R.color.context_text_color));
				// The displayed region is the concatenation of province, city and region names
				// with no separator.
				mAddressDes.setText(mAddressContent.toString());

			}
		}).positiveText(android.R.string.cancel).show();
	}
}
