/*
 * Shows a form for a contact name, phone, region and detailed address, and either creates a new
 * address or updates the one passed in the intent under KEY_DATA. When an AddressItem is present,
 * the form is prefilled and submit posts an update that carries its id; otherwise submit posts a
 * new address. The region is picked through three chained dialogs (province, then city, then
 * region) whose names come from ResourceManager's district model. The chosen names collect in a
 * shared StringBuilder and reach the description view only after the last dialog. A server status
 * of 1 closes the activity; any other status leaves the form open.
 */
package com.talberel.service.module;

import com.talberel.service.common.Urls;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talberel.service.R;
import com.talberel.service.account.Session;
import com.talberel.service.common.ApiParams;
import com.talberel.service.common.AppManager;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.common.HttpRequest;
import com.talberel.service.common.ProgressRequestAdaper;
import com.talberel.service.common.ToastHelper;
import com.duobgo.ui.dialogs.MaterialDialog;
import com.duobgo.ui.material.views.LayoutRipple;
import com.duobgo.ui.material.widgets.ButtonII;
import com.duobgo.ui.materialedittext.MaterialEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressNewActivity extends BaseActivity implements View.OnClickListener {

	public final static String KEY_DATA = "data";
	private LayoutRipple mAddressLayout;
	private TextView mAddresslaber;
	private TextView mAddressDes;
	private TextView mAddressHelper;
	private MaterialEditText mAddressDetail;
	private MaterialEditText mPhone;
	private MaterialEditText mName;
	private ButtonII mSubimt;
	private AddressItem mItem;
	
	/**
	 * Collects the province, city and region names across the three dialogs, joined with no
	 * separator. selectAddress empties it first, so a new pick does not append to an earlier one.
	 */
	private StringBuilder mAddressContent = new StringBuilder();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_new);
		initToolbar();
		// Null when the caller passed no item. That selects create mode, which sets the toolbar
		// title in init and the endpoint in checkAndSubmit.
		mItem = (AddressItem) getIntent().getSerializableExtra(KEY_DATA);
		mAddressLayout = (LayoutRipple) findViewById(R.id.address_new_content_layout);
		mAddresslaber  = (TextView) findViewById(R.id.address_new_content_laber);
		mAddressDes          = (TextView) findViewById(R.id.address_new_content_des);
		mAddressHelper = (TextView) findViewById(R.id.address_new_content_helper);
		mAddressDetail = (MaterialEditText) findViewById(R.id.address_new_address);
		mName          = (MaterialEditText) findViewById(R.id.address_new_name);
		mPhone = (MaterialEditText) findViewById(R.id.address_new_phone);
		mSubimt = (ButtonII) findViewById(R.id.address_new_submit);
		mAddressLayout.setOnClickListener(this);
		mSubimt.setOnClickListener(this);
		// Must run after the findViewById calls above, because it writes into those views.
		init();
	}

	private void init() {
		if(mItem != null){
			setToolBarTitle(getString(R.string.accout_txt_address_new_edit));
			mName.setText(mItem.getUser());
			mPhone.setText(mItem.getPhone());
			// The stored region is shown only when it is non-empty and differs from the
			// placeholder string. Otherwise the layout's default text and colour stay, and
			// checkAndSubmit still treats the region as missing.
			if(!TextUtils.isEmpty(mItem.getRegion()) && !TextUtils.equals(mItem.getRegion(), getString(R.string.unhealthy_txt_address))){
				mAddresslaber.setVisibility(View.VISIBLE);
				mAddressDes.setTextColor(getResources().getColor(R.color.context_text_color));
				mAddressDes.setText(mItem.getRegion());
			}
			if(!TextUtils.isEmpty(mItem.getAddress())){
				mAddressDetail.setText(mItem.getAddress());
			}
		}else{
			setToolBarTitle(getString(R.string.accout_txt_address_new_create));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_new_content_layout:
			selectAddress();
			break;
		case R.id.address_new_submit:
			checkAndSubmit();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Checks name, phone, region and detail in that order and stops at the first one that is
	 * empty, so only one error shows per tap. A missing region shows the helper view, because the
	 * description is a TextView with no setError.
	 */
	private void checkAndSubmit() {
		if(TextUtils.isEmpty(mName.getText().toString())){
			mName.setError(getString(R.string.maintian_txt_name_null));
		}else if(TextUtils.isEmpty(mPhone.getText().toString())){
			mPhone.setError(getString(R.string.maintian_txt_phone_null));
		}else if(TextUtils.isEmpty(mAddressDes.getText().toString()) || TextUtils.equals(mAddressDes.getText().toString(), getString(R.string.unhealthy_txt_address))){
			mAddressHelper.setVisibility(View.VISIBLE);
		}else if(TextUtils.isEmpty(mAddressDetail.getText().toString())){
			mAddressDetail.setError(getString(R.string.unhealthy_txt_address_detail_null));
		}else{
			if(mItem != null){
				postUpdateData();
			}else{
				postAddData();
			}
		}
		
	}

	private void postUpdateData() {
		ApiParams para = new ApiParams();
		para.add("username", Session.getInstance().getAccount());
		para.add("token", Session.getInstance().getToken());
		para.add("id", mItem.getId());
		para.add("phone", mPhone.getText().toString());
		para.add("contact", mName.getText().toString());
		// Region text and detail are joined with ';', so a region "ProvCityDist" with detail "No.
		// 5" is sent as "ProvCityDist;No. 5".
		para.add("address", mAddressDes.getText().toString() + ";" + mAddressDetail.getText().toString());
		HttpRequest request = new HttpRequest(Urls.Link.ADDRESS_UPDATE,
				para, getClass()
				.getSimpleName());
		request.setResquetListener(new ProgressRequestAdaper<String>(this, R.string.submiting) {
			@Override
			public void OnResponse(String object) throws JSONException {
				JSONObject jsonobject = new JSONObject(object);
				// Only status 1 counts as saved. Any other value shows the failure toast and keeps
				// the entered data so the user can retry.
				if (jsonobject.getInt("status") == 1) {
					ToastHelper.showLongToast(AddressNewActivity.this, R.string.accout_txt_address_save_success);
					AppManager.getInstance().finishActivity(AddressNewActivity.this);
				}else{
					ToastHelper.showLongToast(AddressNewActivity.this, R.string.accout_txt_address_save_fail);
				}
			}
		});
		request.excuteStringRquest();
	}
	
	/**
	 * Same request as postUpdateData without the "id" parameter, sent to the save endpoint instead
	 * of the update endpoint.
	 */
	private void postAddData() {
		ApiParams para = new ApiParams();
		para.add("username", Session.getInstance().getAccount());
		para.add("token", Session.getInstance().getToken());
		para.add("phone", mPhone.getText().toString());
		para.add("contact", mName.getText().toString());
		para.add("address", mAddressDes.getText().toString() + ";" + mAddressDetail.getText().toString());
		HttpRequest request = new HttpRequest(Urls.Link.ADDRESS_SAVE,
				para, getClass()
				.getSimpleName());
		request.setResquetListener(new ProgressRequestAdaper<String>(this, R.string.submiting) {
			@Override
			public void OnResponse(String object) throws JSONException {
				JSONObject jsonobject = new JSONObject(object);
				if (jsonobject.getInt("status") == 1) {
					ToastHelper.showLongToast(AddressNewActivity.this, R.string.accout_txt_address_save_success);
					AppManager.getInstance().finishActivity(AddressNewActivity.this);
				}else{
					ToastHelper.showLongToast(AddressNewActivity.this, R.string.accout_txt_address_save_fail);
				}
			}
		});
		request.excuteStringRquest();
	}
	
	
	private void selectAddress() {
		// Clears any names left from an earlier pick, including a pick that was cancelled halfway.
		mAddressContent.delete(0, mAddressContent.length());
		new MaterialDialog.Builder(this)
	    	.items(ResourceManager.getInstance().getDistrict().getItemProvices())
	    	.backgroundColor(getResources().getColor(R.color.white))
	    	.title(R.string.unhealthy_txt_province)
	    	.itemColor(getResources().getColor(R.color.context_text_color))
	    	.itemsCallback(new MaterialDialog.ListCallback() {
	    		@Override
	    		public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
	    			mAddressContent.append(text.toString());
	    			// Choosing a province opens the city dialog at once. Cancelling any later
	    			// dialog leaves the description unchanged.
	    			selectCity(text.toString());
	    		}
	    	}).positiveText(android.R.string.cancel)
	    	.show();
	}
	
	/**
	 * getItemCitys also records the matched province inside the district model, and selectRegion's
	 * getItemRegoin depends on it. The city list must therefore be built before the region list.
	 */
	protected void selectCity(String provice) {
		new MaterialDialog.Builder(this)
	    	.items(ResourceManager.getInstance().getDistrict().getItemCitys(provice))
	    	.backgroundColor(getResources().getColor(R.color.white))
	    	.title(R.string.unhealthy_txt_city)
	    	.itemColor(getResources().getColor(R.color.context_text_color))
	    	.itemsCallback(new MaterialDialog.ListCallback() {
	    		@Override
	    		public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
	    			// The city is skipped only when the buffer holds exactly the same text. For
	    			// example, a province "X" followed by a city "X" leaves "X" once, not "XX".
	    			if(!TextUtils.equals(mAddressContent.toString(), text.toString())){
	    				mAddressContent.append(text.toString());
	    			}
	    			selectRegion(text.toString());
	    		}
	    	}).positiveText(android.R.string.cancel)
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
	    		public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
	    			// This is the only place the description text changes from the dialogs. It
	    			// also hides the helper warning that checkAndSubmit may have shown.
	    			mAddressContent.append(text.toString());
	    			mAddresslaber.setVisibility(View.VISIBLE);
	    			mAddressHelper.setVisibility(View.GONE);
	    			mAddressDes.setTextColor(getResources().getColor(R.color.context_text_color));
	    			mAddressDes.setText(mAddressContent.toString());
	    		}
	    	}).positiveText(android.R.string.cancel)
	    	.show();
	}
}
