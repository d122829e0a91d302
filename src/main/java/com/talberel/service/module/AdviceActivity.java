/*
 * Collects a feedback title and content and posts them, with the session account and token, to the
 * suggestion endpoint. The activity closes when the server answers with status 1. Otherwise it
 * shows a failure toast and keeps the text.
 */
package com.talberel.service.module;

import com.talberel.service.common.Urls;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.talberel.service.R;
import com.talberel.service.account.Session;
import com.talberel.service.common.ApiParams;
import com.talberel.service.common.AppManager;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.common.HttpRequest;
import com.talberel.service.common.ProgressRequestAdaper;
import com.talberel.service.common.ToastHelper;
import com.duobgo.ui.material.widgets.ButtonII;
import com.duobgo.ui.materialedittext.MaterialEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class AdviceActivity extends BaseActivity implements View.OnClickListener {
	
	private MaterialEditText mContent;
	private MaterialEditText mContentTitle;
	private ButtonII mSubmit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice);
		setTitle(getString(R.string.home_txt_suggestion));
		initToolbar();
		mContent = (MaterialEditText) findViewById(R.id.suggestion_content);
		mContentTitle = (MaterialEditText) findViewById(R.id.suggestion_title);
		mSubmit = (ButtonII) findViewById(R.id.suggestion_submit);
		mSubmit.setOnClickListener(this);
		checklogin(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.suggestion_submit:
			checkAndSubimit();
			break;
		
		default:
			break;
		}
		
	}

	/**
	 * Content is checked before title. Only the first empty field gets an error, and no request is
	 * sent until both are non-empty.
	 */
	private void checkAndSubimit() {
		if(TextUtils.isEmpty(mContent.getText().toString())){
			mContent.setError(getString(R.string.advice_txt_content_null));
		}else if(TextUtils.isEmpty(mContentTitle.getText().toString())){
			mContentTitle.setError(getString(R.string.advice_txt_content_title_null));
		}else{
			postData();
		}
	}
	
	private void postData(){
		ApiParams para = new ApiParams();
		para.add("suggestion", mContent.getText().toString());
		para.add("title", mContentTitle.getText().toString());
		para.add("username", Session.getInstance().getAccount());
		para.add("token", Session.getInstance().getToken());
		HttpRequest request = new HttpRequest(Urls.Link.SUGGESTION,
				para, getClass()
				.getSimpleName());
		request.setResquetListener(new ProgressRequestAdaper<String>(this, R.string.submiting) {
			@Override
			public void OnResponse(String object) throws JSONException {
				JSONObject jsonobject = new JSONObject(object);
				// A status other than 1 shows the failure toast and leaves the activity open for
				// another try.
				if (jsonobject.getInt("status") == 1) {
					ToastHelper.showLongToast(AdviceActivity.this, R.string.advice_txt_submit_success);
					AppManager.getInstance().finishActivity(AdviceActivity.this);
				}else{
					ToastHelper.showLongToast(AdviceActivity.this, R.string.advice_txt_submit_fail);
				}
			}
		});
		request.excuteStringRquest();
	}
}
