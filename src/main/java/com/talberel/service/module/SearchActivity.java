/*
 * Looks up a product serial number. The user types a serial or fills it from the QR scanner, and
 * submitting posts it as sn to the search URL. The result field of the response picks the outcome:
 * a fixed test marker opens a dialog that closes the screen, a second fixed marker offers to
 * register the serial in SearchNewActivity, and any other value is shown as text. A status other
 * than 1 shows an error toast, and editing the input clears the last result.
 */
package com.talberel.service.module;

import com.talberel.service.common.Urls;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.talberel.service.R;
import com.talberel.service.common.ApiParams;
import com.talberel.service.common.AppManager;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.common.HttpRequest;
import com.talberel.service.common.ProgressRequestAdaper;
import com.talberel.service.common.ToastHelper;
import com.talberel.service.qrscan.CaptureActivity;
import com.duobgo.ui.dialogs.GravityEnum;
import com.duobgo.ui.dialogs.MaterialDialog;
import com.duobgo.ui.dialogs.Theme;
import com.duobgo.ui.material.views.ImageButton;
import com.duobgo.ui.material.widgets.ButtonII;
import com.duobgo.ui.materialedittext.MaterialEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity  extends BaseActivity implements View.OnClickListener{


	/**
	 * Response field that holds the lookup outcome read in postData.
	 */
	public static final String KEY_DATA_RESULT = "result";
	private TextView mContent;
	private ButtonII mSubmit;
	private MaterialEditText mInput;
	public static final String KEY_DATA_SN = "sn";
	private ImageButton mQrScan;
	/**
	 * Request code used to match the scanner's result in onActivityResult.
	 */
	public static final int RESULT_PICS_CODE = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		setTitle(getString(R.string.home_txt_search));
		initToolbar();
		mContent = (TextView) findViewById(R.id.search_cotent);
		mSubmit = (ButtonII) findViewById(R.id.search_submit);
		mInput = (MaterialEditText) findViewById(R.id.search_input);
		mQrScan = (ImageButton) findViewById(R.id.search_scan);
		mQrScan.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		mInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Clears the previous result as soon as the input starts changing, so shown text
				// always belongs to the serial that was submitted.
				mContent.setText("");
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	/**
	 * Non-cancelable dialog whose only button closes this activity through AppManager.
	 */
	private void startCustruct() {
		
		new MaterialDialog.Builder(this)
				.title(R.string.alert)
				.positiveColor(
						getResources().getColor(R.color.context_button_color))
				.content(R.string.search_txt_list_custruct)
				.contentGravity(GravityEnum.CENTER)
				.positiveText(R.string.action_comfirm)
				.theme(Theme.LIGHT)
				.cancelable(false)
				.callback(
						new MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(MaterialDialog dialog) {
								AppManager.getInstance().finishActivity(SearchActivity.this);
							}
						}).show();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_scan:
			startScanActivity();
			break;
		case R.id.search_submit:
			checkAndSubmit();
			break;
		default:
			break;
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case R.id.action_search:
			
			startActivity(SearchListActivity.class);
			break;

		default:
			break;
		}

		return false;
	}
	/**
	 * Positive opens SearchNewActivity and passes the current input text under data_serinal;
	 * negative only dismisses the dialog.
	 */
	public void HandlerFail(){
		new MaterialDialog.Builder(this)
		.title(R.string.alert)
		.positiveColor(
				getResources().getColor(R.color.context_button_color))
		.content(R.string.search_txt_search_fail)
		.contentGravity(GravityEnum.CENTER)
		.positiveText(R.string.action_submit)
		.negativeText(R.string.action_cancel)
		.negativeColor(getResources().getColor(R.color.context_button_color))
		.theme(Theme.LIGHT)
		.cancelable(false)
		.callback(
				new MaterialDialog.ButtonCallback() {

					@Override
					public void onPositive(MaterialDialog dialog) {
						Intent intent = new Intent(SearchActivity.this,
								SearchNewActivity.class);

						intent.putExtra("data_serinal",mInput.getText().toString());
						startActivity(intent);
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						dialog.dismiss();
					}

				}).show();
	}

	/**
	 * An empty field sets an inline error and sends no request.
	 */
	private void checkAndSubmit() {
		if(TextUtils.isEmpty(mInput.getText().toString())){
			mInput.setError(getString(R.string.home_txt_search_null));
		}else{
			postData();
		}
		
	}

	private void postData() {
		
		ApiParams para = new ApiParams();
		para.add("sn", mInput.getText().toString());
		// The class simple name is given as the request name, the same kind of name
		// ResourceManager passes to HttpRequest.cancelAll.
		HttpRequest request = new HttpRequest(Urls.Link.SEARCH, para,getClass().getSimpleName());
		request.setResquetListener(new ProgressRequestAdaper<String>(SearchActivity.this,R.string.searching) {

	
			
			@Override
			public void OnResponse(String object) throws JSONException {
				JSONObject jsonobject = new JSONObject(object);
				int statue = jsonobject.getInt("status");
				
				if(statue==1){
					String result = jsonobject.getString(KEY_DATA_RESULT);
					// The two marker strings are checked first, so they never appear in the result
					// view.
					if(TextUtils.equals(result, "test")){
						startCustruct();
					}else if(TextUtils.equals(result, "无法判断")){
						HandlerFail();

					}else if(result!=null||!TextUtils.isEmpty(result)){
						mContent.setText(result);
					}
				}else{
					// Any status other than 1 shows a long toast and leaves the result view empty.
					ToastHelper.showLongToast(getBaseContext(),R.string.home_txt_search_error);
				}
				
			}
          

		});
		request.excuteStringRquest();
	}
	private void startScanActivity(){
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivityForResult(intent, RESULT_PICS_CODE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for the scanner request is handled; cancelling the scan leaves the
		// input unchanged.
		if (requestCode == RESULT_PICS_CODE && resultCode == RESULT_OK) {
			String result = (String) data.getExtras().get("capture_data");
			
			// Scanned values starting with 1 are ignored, so the input keeps its current text.
			if(result!=null&&!result.startsWith("1")){
				mInput.setText(result);
			}
	
		}
	}

}
