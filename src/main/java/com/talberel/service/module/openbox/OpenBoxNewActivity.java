/*
 * Lets the user build an open-box record: a list of products plus a contact name, phone, region
 * and detailed address, prefilled from a draft passed in the intent or from the default address.
 * Products come back from ProductNewActivity and addresses from AddressActivity through
 * onActivityResult, and they land in the ProdcutionInfoAdapter list, which is the working copy.
 * Save copies the widgets and adapter contents into mItem and writes it and its products to the
 * local database as a draft. Submit validates the same fields, builds a JSON payload off the main
 * thread, uploads it on the main thread, and deletes the local draft on a status of 1. A long
 * press enters a multi-select action mode for deleting rows or selecting all of them.
 */
package com.talberel.service.module.openbox;

import com.talberel.service.common.Urls;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.talberel.service.common.DisplayImageOption;
import com.talberel.service.common.FileRequest;
import com.talberel.service.common.ImageLoadHelper;
import com.talberel.service.common.ToastHelper;
import com.talberel.service.db.DataHelper;
import com.talberel.service.module.AddressActivity;
import com.talberel.service.module.AddressItem;
import com.talberel.service.module.ResourceManager;
import com.talberel.service.module.openbox.OpenBoxItem.ProductInfo;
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

public class OpenBoxNewActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * The record being edited; the constructor creates a fresh one, and init() replaces it when a
	 * draft arrives in the intent.
	 */
	private OpenBoxItem mItem;
	
	private Handler mHandler;
	
	private MaterialEditText mName;
	private MaterialEditText mPhone;
	private MaterialEditText mAddressDetail;
	private TextView mAddressDes;
	private LayoutRipple mAddressLayout;
	private TextView mAddresslaber;
	private TextView mInfo;
	private TextView mAddressHelper;
	private com.duobgo.ui.material.views.TextView mAddressImport;
	
	private ImageButton mAdd;
	private ButtonII mSubmit;
	private ButtonII mSave;
	private ListView mProductList;
	private ProdcutionInfoAdapter mAdapter;
	
	protected ActionMode mActionMode;
	
	/**
	 * Products picked for deletion in action mode, collected before any removal so that the
	 * checked positions stay valid while they are read.
	 */
	private ArrayList<OpenBoxItem.ProductInfo> mDeleted = new ArrayList<OpenBoxItem.ProductInfo>();
	/**
	 * Select-all toggle state; true means the menu item currently offers "select all".
	 * onDestroyActionMode resets it.
	 */
	private boolean mIsSelectAll = true;
	/**
	 * Region text built up by the province, city and region dialogs in turn, for example province
	 * + city + district concatenated with no separator.
	 */
	private StringBuilder mAddressContent = new StringBuilder();
	
	/**
	 * Request codes that onActivityResult uses to tell apart a new product, an edited product and
	 * a chosen address.
	 */
	public static final int REQEST_RESULT_CODE = 1;
	public static final int REQEST_RESULT_MODIFY = 2;
	public static final int REQUEST_RESULT_ADDRESS = 3;
	/**
	 * Position of the row opened for editing, read back when the REQEST_RESULT_MODIFY result
	 * arrives; being static, it is shared by every instance of this activity.
	 */
	private static int sCurrentSelect = 0;
	private MaterialDialog mMaterialDialog;
	
	public OpenBoxNewActivity() {
		super();
		mItem = new OpenBoxItem();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_openbox_new);
		setTitle(getString(R.string.unhealthy_txt_new_title));
		initToolbar();
		
		// Handler on the main looper; postData uses it to run the upload on the UI thread after
		// the payload is built on a pool thread.
		mHandler = new Handler(getMainLooper());
		mInfo = (TextView) findViewById(R.id.openbox_new_info);
		mAdd = (ImageButton) findViewById(R.id.openbox_new_add);
		mSubmit = (ButtonII) findViewById(R.id.openbox_submit);
		mProductList = (ListView) findViewById(R.id.open_box_new_list);
		mSave = (ButtonII) findViewById(R.id.openbox_save);
		mAddressLayout = (LayoutRipple) findViewById(R.id.address_content_layout);
		mAddresslaber = (TextView) findViewById(R.id.address_content_laber);
		mAddressHelper = (TextView) findViewById(R.id.address_content_helper);
		mAddressDes = (TextView) findViewById(R.id.address_content_des);
		mAddressImport = (com.duobgo.ui.material.views.TextView) findViewById(R.id.address_import);
		mAddressDetail = (MaterialEditText) findViewById(R.id.address_detail);
		mName = (MaterialEditText) findViewById(R.id.address_name);
		mPhone = (MaterialEditText) findViewById(R.id.address_phone);
		
		// Must run after every findViewById above, because init() wires listeners and fills these
		// widgets.
		init();
	}
	
	private void init() {
		// Non-cancelable indeterminate progress dialog shown by postData and dismissed in
		// OnPostExcute.
		mMaterialDialog = new MaterialDialog.Builder(this)
		.content(R.string.submiting)
		.theme(Theme.LIGHT)
		.cancelable(false)
        .progress(true, 0)
        .build();
		
		// Modal multiple choice: a long press starts an ActionMode driven by mMutilChoiceListener,
		// and plain clicks go to mOnItemClickListener.
		mProductList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		mAdapter = new ProdcutionInfoAdapter(this);
		mProductList.setAdapter(mAdapter);
		
		mAddressLayout.setOnClickListener(this);
		mAddressImport.setOnClickListener(this);
		mAdd.setOnClickListener(this);
		mSave.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		mProductList.setMultiChoiceModeListener(mMutilChoiceListener);
		mProductList.setOnItemClickListener(mOnItemClickListener);
		
		// A serialized OpenBoxItem under this key means an existing draft is being edited;
		// otherwise a new record is created below.
		OpenBoxItem item = (OpenBoxItem) getIntent().getSerializableExtra("openbox_detail_data");
		if(item != null)
		{
			mItem = item;
			// Even an edited record is forced back to draft status until it is submitted.
			mItem.setStatus(OpenBoxItem.FLAG_STATUS_DRAFT);
			mName.setText(mItem.getUser());
			mPhone.setText(mItem.getPhone());
			mAddressDetail.setText(mItem.getAddress());
			// Only an empty region is checked here. The default-address branch also rejects the
			// placeholder string, which submit treats as "no region chosen".
			if(!TextUtils.isEmpty(mItem.getRegion()))
			{
				mAddresslaber.setVisibility(View.VISIBLE);
				mAddressDes.setTextColor(getResources().getColor(R.color.context_text_color));
				mAddressDes.setText(mItem.getRegion());
				mAddressHelper.setVisibility(View.GONE);
			}
			mAdapter.addList(item.getProductList());
			mAdapter.notifyDataSetChanged();
		}else {
			// ID and flow number come from two separate generateSequenceNo calls. Products take
			// this ID in onActivityResult, which links them to this box in the database.
			mItem.setID(GenerateSequenceUtil.generateSequenceNo());
			mItem.setFlowNum(GenerateSequenceUtil.generateSequenceNo());
			mItem.setStatus(OpenBoxItem.FLAG_STATUS_DRAFT);
			mItem.setIconUrl(ImageLoadHelper.getInstance().getDefaultOpenboxDrawablePath());
			AddressItem addressitem = ResourceManager.getInstance().getDefaultAddress();
			if(addressitem != null)
			{
				mName.setText(addressitem.getUser());
				mPhone.setText(addressitem.getPhone());
				mAddressDetail.setText(addressitem.getAddress());
				// A region equal to the placeholder text counts as unset, so the helper hint stays
				// visible and the label stays hidden.
				if(!TextUtils.isEmpty(addressitem.getRegion()) && !TextUtils.equals(addressitem.getRegion(), getString(R.string.unhealthy_txt_address)))
				{
					mAddresslaber.setVisibility(View.VISIBLE);
					mAddressDes.setTextColor(getResources().getColor(R.color.context_text_color));
					mAddressDes.setText(addressitem.getRegion());
					mAddressHelper.setVisibility(View.GONE);
				}
			}
		}
		// Refreshes the product count line to match the adapter, which may have been filled from
		// the draft.
		setInfoNum();
	}

	
	/**
	 * Fills the selection-count format string with count, e.g. 3 checked rows gives the "selected"
	 * title with 3.
	 */
	private void setActionModeTitle(ActionMode mode, int count) {
		mActionMode.setTitle(String.format(getString(R.string.unhealthy_txt_product_select), count));
	}

	private void startAddActivity() {
		Intent intent = new Intent(this, ProductNewActivity.class);
		startActivityForResult(intent, REQEST_RESULT_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQEST_RESULT_CODE
				&& resultCode == RESULT_OK) {
			// The product editor returns its ProductInfo under "DATA"; a null extra is ignored and
			// leaves the list unchanged.
			ProductInfo result = (ProductInfo) data.getSerializableExtra("DATA");
			if (result != null) {
				// Stamps the product with the box ID so that updateDB and deleteOpenBoxProduct can
				// find it under this record.
				result.setID(mItem.getID());
				mAdapter.add(result);
				mAdapter.notifyDataSetChanged();
				setInfoNum();
			}
		}else if(requestCode == REQEST_RESULT_MODIFY
				&& resultCode == RESULT_OK)
		{
			ProductInfo result = (ProductInfo) data.getSerializableExtra("DATA");
			if(result != null)
			{
				result.setID(mItem.getID());
				// Replaces the edited row by removing it at the remembered position and appending
				// the result, so the edited product moves to the end: editing row 0 of 3 leaves it
				// at row 2.
				mAdapter.remove(sCurrentSelect);
				mAdapter.add(result);
				mAdapter.notifyDataSetChanged();
				setInfoNum();
			}
		}else if(requestCode == REQUEST_RESULT_ADDRESS 
				&& resultCode == RESULT_OK)
		{
			// The address picker returns an AddressItem under "address_item_data"; its fields go
			// into both mItem and the visible widgets.
			AddressItem  item = (AddressItem) data.getSerializableExtra("address_item_data");
			if(item != null)
			{
				mItem.setAddress(item.getAddress());
				mItem.setUser(item.getUser());
				mItem.setPhone(item.getPhone());
				mItem.setRegion(item.getRegion());
				mName.setText(item.getUser());
				mPhone.setText(item.getPhone());
				mAddressDetail.setText(item.getAddress());
				// The helper is hidden first; if the region is valid, the block below replaces
				// INVISIBLE with GONE.
				mAddressHelper.setVisibility(View.INVISIBLE);
				mAddresslaber.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(item.getRegion()) && !TextUtils.equals(item.getRegion(), getString(R.string.unhealthy_txt_address)))
				{
					mAddresslaber.setVisibility(View.VISIBLE);
					mAddressDes.setTextColor(getResources().getColor(R.color.context_text_color));
					mAddressDes.setText(item.getRegion());
					mAddressHelper.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Shows a dedicated "no products" string for an empty list, otherwise the count formatted into
	 * unhealthy_txt_info.
	 */
	private void setInfoNum()
	{
		if(mAdapter.getCount() == 0)
		{
			mInfo.setText(R.string.unhealthy_txt_info_zero);
		}else {
			String infoFormat = getResources().getString(R.string.unhealthy_txt_info);  
			mInfo.setText(String.format(infoFormat, mAdapter.getCount()));
		}
	}
	
	private void saveBox()
	{
		// Stamps the save time as a "yyyy-MM-dd HH:mm:ss" string before copying the current widget
		// values into mItem.
		mItem.setCurrentHandlerTime(DateUtils.getTime("yyyy-MM-dd HH:mm:ss"));
		mItem.setRegion(mAddressDes.getText().toString());
		mItem.setAddress(mAddressDetail.getText().toString());
		mItem.setUser(mName.getText().toString());
		mItem.setPhone(mPhone.getText().toString());
		// The record's product list is emptied and refilled from the adapter, so the saved list
		// matches what is on screen, including deletions.
		ArrayList<ProductInfo> parr = mItem.getProductList();
		parr.clear();
		parr.addAll(mAdapter.getContent());
		// The first picture of the first product becomes the record's icon; with no products or no
		// pictures, the existing icon, such as the default set for new records, is kept.
		if(!parr.isEmpty() && !parr.get(0).getPictureList().isEmpty())
		{
			mItem.setIconUrl(ImageLoadHelper.getInstance().getDefaultFilePath(parr.get(0).getPictureList().get(0)));
		}
		// On success the saved record goes back to the caller as "add_item" with RESULT_OK and the
		// screen closes; on failure it stays open with RESULT_CANCELED set.
		if(updateDB())
		{
			ToastHelper.showLongToast(this, R.string.unhealthy_txt_save_suceess);
			Intent intent = new Intent();
			intent.putExtra("add_item", mItem);
			setResult(RESULT_OK, intent);
			AppManager.getInstance().finishActivity(OpenBoxNewActivity.this);
		}else {
			ToastHelper.showLongToast(this, R.string.unhealthy_txt_save_fail);
			setResult(RESULT_CANCELED);
		}
	}
	
	/**
	 * DB、GUI统一
	 */
	private boolean updateDB() {
		// Upserts the record: an existing row with this ID is updated, otherwise a new one is
		// inserted. All product rows for the box are then deleted and every product is inserted
		// again.
		ArrayList<ProductInfo> parr = mItem.getProductList();
		boolean isSuccess = false;
		if(DataHelper.getInstance(this).getOpenBoxCount(mItem.getID())>0)
		{
			isSuccess = DataHelper.getInstance(this).updateOpenBox(mItem);
		}else {
			isSuccess = DataHelper.getInstance(this).insertOpenBox(mItem);
		}
		
		if(isSuccess)
		{
			//删除旧的产品信息，再重新入库
			isSuccess = DataHelper.getInstance(this).deleteOpenBoxProduct(mItem);
			if(isSuccess)
			{
				// Stops at the first failed product insert and returns false; products inserted
				// before it stay in the database.
				for(ProductInfo item : parr)
				{
					isSuccess = DataHelper.getInstance(this).insertOpenBoxProduct(item);
					if(!isSuccess)
					{
						return false;
					}
				}
				return true;
			}else {
				return false;
			}
		}else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		// Routes the add, save, submit, address-import and region-picker clicks to their handlers
		// by view ID.
		switch (v.getId()) {
		case R.id.openbox_new_add:
			startAddActivity();
			break;
		case R.id.openbox_save:
			saveBox();
			break;
		case R.id.openbox_submit:
			submit();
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

	private void selectAddress() {
		Intent intent = new Intent(this, AddressActivity.class);
		// The flag asks AddressActivity to act as a picker; its choice returns through
		// REQUEST_RESULT_ADDRESS.
		intent.putExtra("address_data_select", true);
		startActivityForResult(intent, REQUEST_RESULT_ADDRESS);
	}
	
	private void submit()
	{
		// Syncs mItem's products from the adapter first, because the empty check and getPara both
		// read mItem's list.
		ArrayList<ProductInfo> parr = mItem.getProductList();
		parr.clear();
		parr.addAll(mAdapter.getContent());
		// Checks run in this order and stop at the first failure, which shows either a toast, a
		// field error, or the region helper hint.
		if(mItem.getProductList().size() == 0)
		{
			ToastHelper.showLongToast(getBaseContext(), R.string.unhealthy_txt_product_null);
			return;
		}
		if(TextUtils.isEmpty(mName.getText().toString()))
		{
			mName.setError(getString(R.string.maintian_txt_name_null));
			return;
		}
		if(TextUtils.isEmpty(mPhone.getText().toString()))
		{
			mPhone.setError(getString(R.string.maintian_txt_phone_null));
			return;
		}
		// A region still equal to the placeholder text counts as missing, just like an empty one.
		if(TextUtils.isEmpty(mAddressDes.getText().toString()) || TextUtils.equals(mAddressDes.getText().toString(), getString(R.string.unhealthy_txt_address)))
		{
			mAddressHelper.setVisibility(View.VISIBLE);
			return;
		}
		if(TextUtils.isEmpty(mAddressDetail.getText().toString()))
		{
			mAddressDetail.setError(getString(R.string.unhealthy_txt_address_detail_null));
			return;
		}
		postData();
	}
	
	private void postData() {
		// Shown before any work starts; it is dismissed only through the OnPostExcute callback.
		mMaterialDialog.show();
		final FileRequest request = new FileRequest(getBaseContext(), Urls.Link.OPENBOX_CREATE);
		request.setFileRequestListener(new FileRequest.IFileRequestListener() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String result = new String(response);
				JSONObject object;
				try {
					// The response body is parsed as JSON, and "status" equal to 1 means the
					// server accepted the submission.
					object = new JSONObject(result);
					int ret = object.getInt("status");
					if (ret == 1) {
						ToastHelper.showLongToast(getApplicationContext(), R.string.unhealthy_txt_product_submit_success);
						//提交成功移除旧的草稿和产品草稿信息
						DataHelper.getInstance(getBaseContext()).deleteOpenBox(mItem);
						DataHelper.getInstance(getBaseContext()).deleteOpenBoxProduct(mItem);
						AppManager.getInstance().finishActivity(OpenBoxNewActivity.this);
					}else {
						ToastHelper.showLongToast(getApplicationContext(), R.string.unhealthy_txt_product_submit_fail);
					}
				} catch (JSONException e) {
					// A body that is not valid JSON, or has no "status", is only logged; no toast
					// appears.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
					Throwable e) {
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
		// The JSON, including file parameters for every picture, is built on a pool thread, and
		// then execute is posted back to the main looper. If building it throws JSONException,
		// nothing is sent.
		ThreadPoolManager.getInstance().addTask(new Runnable() {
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
		});
	}
	
	private String getPara() throws JSONException
	{
		JSONObject para = new JSONObject();
		JSONArray producarry = new JSONArray();
		ArrayList<ProductInfo> productlist = mItem.getProductList();
		// Each product becomes one object in the "productInfo" array, with its pictures as a
		// "productIcon" array.
		for(ProductInfo item : productlist)
		{
			JSONObject object = new JSONObject();
			object.put("type", item.getType());//产品类别
			object.put("productDes", item.getProjectDes());//产品描述
			object.put("productLine", item.getProductLine());
			object.put("serialNumber", item.getSerialNumber());//产品编号
			object.put("productCode", item.getProductCode());//产品型号
			
			ArrayList<String> piclist = new ArrayList<String>();
			for(String pic : item.getPictureList())
			{
				// Each picture entry is "JPG," followed by the value FileRequest.getFileParameter
				// returns for that picture path.
				piclist.add("JPG," + FileRequest.getFileParameter(pic));
			}
			JSONArray picarray = new JSONArray(piclist);
			//添加产品照片
			object.put("productIcon", picarray);
			//添加产品
			producarry.put(object);
		}
		//放置产品参数(数组)
		para.put("productInfo", producarry);
		
		//添加用户名、token
		para.put("username", Session.getInstance().getAccount());
		// Credentials come from the current Session and go in the same JSON body as the products.
		para.put("token", Session.getInstance().getToken());
		//添加客户、地址
		para.put("address", mName.getText().toString()+";"+mPhone.getText().toString()+";"+mAddressDes.getText().toString()+";"+mAddressDetail.getText().toString());
		return para.toString();
	}

	private void selectProvince()
	{
		// Clears the previous region text so that each pick through the three dialogs starts from
		// empty.
		mAddressContent.delete(0, mAddressContent.length());
		new MaterialDialog.Builder(this)
		        .items(ResourceManager.getInstance().getDistrict().getItemProvices())
		        .backgroundColor(getResources().getColor(R.color.white))
		        .title(R.string.unhealthy_txt_province)
		        .itemColor(getResources().getColor(R.color.context_text_color))
		        .itemsCallback(new MaterialDialog.ListCallback() {
		            @Override
		            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
		            	// The chosen province starts the region text and decides which cities the
		            	// next dialog lists.
		            	mAddressContent.append(charSequence.toString());
		            	selectCity(charSequence.toString());
		            }
		        })
		        .positiveText(android.R.string.cancel)
		        .show();
	}
	
	protected void selectCity(String provice) {
		new MaterialDialog.Builder(this)
        .items(ResourceManager.getInstance().getDistrict().getItemCitys(provice))
        .backgroundColor(getResources().getColor(R.color.white))
        .title(R.string.unhealthy_txt_city)
        .itemColor(getResources().getColor(R.color.context_text_color))
        .itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
            	// The city is appended unless it equals the text built so far, so a province and
            	// city with the same name are written only once: "X" then "X" stays "X".
            	if(!TextUtils.equals(mAddressContent.toString(), charSequence.toString()))
            	{
            		mAddressContent.append(charSequence.toString());
            	}
            	selectRegion(charSequence.toString());
            }
        })
        .positiveText(android.R.string.cancel)
        .show();
	}

	protected void selectRegion(String city) {
		new MaterialDialog.Builder(this)
        .items(ResourceManager.getInstance().getDistrict().getItemRegoin(city))
        .backgroundColor(getResources().getColor(R.color.white))
        .title(R.string.unhealthy_txt_region)
        .itemColor(getResources().getColor(R.color.context_text_color))
        .itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
            	// Appending the region ends the chain. The combined text becomes the displayed
            	// region, and saveBox and submit later read it from mAddressDes.
            	mAddressContent.append(charSequence.toString());
            	mAddresslaber.setVisibility(View.VISIBLE);
            	mAddressHelper.setVisibility(View.GONE);
            	mAddressDes.setTextColor(getResources().getColor(R.color.context_text_color));
            	mAddressDes.setText(mAddressContent.toString());
            }
        })
        .positiveText(android.R.string.cancel)
        .show();
	}

	private final AbsListView.MultiChoiceModeListener mMutilChoiceListener = new AbsListView.MultiChoiceModeListener() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			Log.d("jdoe", "onCreateActionMode, mode:" + mode + ",menu:"+menu);
			// Keeps the mode so that mOnItemClickListener can tell selection clicks from edit
			// clicks and setActionModeTitle can set the title.
			mActionMode = mode;
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.action_mode_discard, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Hides the toolbar while the contextual bar is shown. Returning false reports that
			// the menu was not changed.
			mActionBar.hide();
			mDeleted.clear();
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mActionBar.show();
			mActionMode = null;
			// Clearing mActionMode restores edit-on-click, and the toggle starts again from
			// "select all" next time.
			mIsSelectAll = true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if (item.getItemId() == R.id.menu_discard) {
				mDeleted.clear();
				// Checked positions are turned into product objects first and removed afterwards
				// by object, because removing by index during the loop would shift later
				// positions.
				SparseBooleanArray selectems = mProductList
						.getCheckedItemPositions();
				for (int i = 0; i < selectems.size(); i++) {
					if (selectems.valueAt(i)) {
						mDeleted.add((ProductInfo) mAdapter.getItem(selectems
								.keyAt(i)));
					}
				}
				for (ProductInfo data : mDeleted) {
					mAdapter.remove(data);
				}
				mAdapter.notifyDataSetChanged();
				
				//更新Item数量
				setInfoNum();

				// Finishing the mode triggers onDestroyActionMode, which shows the toolbar again.
				mode.finish();
				return true;
			}else if(item.getItemId() == R.id.menu_select_all)
			{
				// Flips the toggle and its title, then checks every row with the negated flag: the
				// first press sets the flag to false and checks all rows, and the next press
				// unchecks them.
				if(mIsSelectAll)
				{
					item.setTitle(R.string.menu_select_no);
					mIsSelectAll = false;
				}else {
					item.setTitle(R.string.menu_select_all);
					mIsSelectAll = true;
				}
				for(int i=0; i<mProductList.getCount(); i++)
				{
					mProductList.setItemChecked(i, !mIsSelectAll);
				}
			}

			return true;
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position,
				long id, boolean checked) {
			// Updates the title with the total checked count after each change, e.g. 2.
			setActionModeTitle(mode, mProductList.getCheckedItemCount());
		}
	};
	
	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Outside action mode a click opens the product for editing and records the row for
			// the REQEST_RESULT_MODIFY branch; inside action mode it checks the row.
			if (mActionMode == null) {
				ProductInfo item =  (ProductInfo) mAdapter.getItem(position);
				Intent intent = new Intent(OpenBoxNewActivity.this, ProductNewActivity.class);
				intent.putExtra("openbox_detail_data", item);
				startActivityForResult(intent, REQEST_RESULT_MODIFY);
				sCurrentSelect = position;
			} else {
				mProductList.setItemChecked(position, true);
			}
		}
	};
	
	/**
	 * Binds each ProductInfo to a list row showing its type, serial number and icon.
	 */
	public class ProdcutionInfoAdapter extends CommonAdapter<ProductInfo>
	{
		public ProdcutionInfoAdapter(Activity c) {
			super(c);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row and its cached ViewHolder, inflating a new row only when no
			// recycled view is given.
			ViewHolder holder = null;
			ProductInfo item = (ProductInfo) getItem(position);
			if(convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_openbox_list_product_item, parent, false);
				holder.icon = (ImageView) convertView.findViewById(R.id.openbox_product_icon);
				holder.type = (TextView) convertView.findViewById(R.id.openbox_product_type);
				holder.serialnumber = (TextView) convertView.findViewById(R.id.openbox_product_serialNumber);
				holder.layout = (RelativeLayout)convertView.findViewById(R.id.openbox_product_layout);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The background is set on every bind because a recycled row may still carry the other
			// drawable; only row 0 gets the special one.
			if(position == 0)
			{
				holder.layout.setBackgroundResource(R.drawable.background_product_item_special);
			}else {
				holder.layout.setBackgroundResource(R.drawable.background_product_item);
			}
			holder.type.setText(item.getType());
			holder.serialnumber.setText(item.getSerialNumber());
			// Loads the product's icon URL into the row through the shared ImageLoader with the
			// default display options.
			ImageLoader.getInstance().displayImage(item.getIconUrl(), holder.icon, DisplayImageOption.createDefaultOption());
			return convertView;
		}
		
		/**
		 * Caches the row's child views so that findViewById runs only once per inflated row.
		 */
		class ViewHolder
		{
			ImageView icon;
			TextView type;
			TextView serialnumber;
			RelativeLayout layout;
		}
	}
}
