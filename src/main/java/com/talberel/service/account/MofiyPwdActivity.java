/*
 * Lets a logged-in user change the password: the confirm button runs field checks, then posts the
 * account and token from Session plus the old and new passwords, each passed through MD5.encode,
 * to the modify URL. The response status decides whether the screen closes, the old-password field
 * shows an error, or a failure toast appears. The request listener is a ProgressRequestAdaper
 * built with this activity, and only OnResponse is overridden here.
 */
package com.talberel.service.account;

import com.talberel.service.common.Urls;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.talberel.service.R;
import com.talberel.service.common.ApiParams;
import com.talberel.service.common.AppManager;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.common.HttpRequest;
import com.talberel.service.common.ProgressRequestAdaper;
import com.talberel.service.common.ToastHelper;
import com.talberel.service.utils.MD5;
import com.duobgo.ui.material.widgets.ButtonII;
import com.duobgo.ui.materialedittext.MaterialEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class MofiyPwdActivity extends BaseActivity implements
		View.OnClickListener {

	private MaterialEditText mOldPassword;
	private MaterialEditText mNewPassword;
	private MaterialEditText mNewPasswordAgain;
	private ButtonII mConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);
		setTitle(getString(R.string.accout_txt_modify_pwd));
		initToolbar();
		init();
	}

	private void init() {
		mOldPassword = (MaterialEditText) findViewById(R.id.account_modify_old);
		mNewPassword = (MaterialEditText) findViewById(R.id.account_modify_password);
		mNewPasswordAgain = (MaterialEditText) findViewById(R.id.account_find_password_again);
		mConfirm = (ButtonII) findViewById(R.id.account_modify_confirm);
		mConfirm.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_modify_confirm:
			// 检查数据
			checkAndSubmit();
			break;
		default:
			break;
		}
	}

	private void checkAndSubmit() {
		// Checks stop at the first problem in this order: empty old, new or repeated field, then a
		// mismatch; for example new "abc" and repeat "abd" marks only the repeat field and sends
		// nothing.
		if (TextUtils.isEmpty(mOldPassword.getText().toString())) {
			mOldPassword.setError(getString(R.string.accout_txt_login_password_null));
		} else if (TextUtils.isEmpty(mNewPassword.getText().toString())) {
			mNewPassword.setError(getString(R.string.accout_txt_login_password_null));
		} else if (TextUtils.isEmpty(mNewPasswordAgain.getText().toString())) {
			mNewPasswordAgain.setError(getString(R.string.accout_txt_login_password_null));
		} else if (!TextUtils.equals(mNewPassword.getText().toString(),	mNewPasswordAgain.getText().toString()) ) {
			mNewPasswordAgain.setError(getString(R.string.accout_txt_register_password_not_equal));
		} else {
			postData();
		}
	}

	/**
	 * 提交到服务器修改
	 */
	private void postData() {
		ApiParams para = new ApiParams();
		// Account and token must already be in Session from a login; they are read when the
		// request is built.
		para.add(Session.KEY_ACCOUNT_LOGIN_USER, Session.getInstance().getAccount());
		para.add(Session.KEY_ACCOUNT_TOKEN,Session.getInstance().getToken());
		para.add(UserInfo.KEY_OLD_PASSWORD,MD5.encode(mOldPassword.getText().toString()));
		// The repeated field is sent as the new password; after the equality check it holds the
		// same text as mNewPassword.
		para.add(UserInfo.KEY_NEW_PASSWORD,MD5.encode(mNewPasswordAgain.getText().toString()));
		HttpRequest request = new HttpRequest(Urls.Link.ACCOUNT_MODIFY,para, getClass().getSimpleName());
		request.setResquetListener(new ProgressRequestAdaper<String>(this) {
			@Override
			public void OnResponse(String object) throws JSONException {
				int status = new JSONObject(object).getInt("status"); 
				// Status 1 shows the success toast and closes through AppManager; 2 marks the old
				// password field; any other value shows the failure toast.
				if (status == 1) {
					ToastHelper.showLongToast(MofiyPwdActivity.this,R.string.accout_txt_find_success);
					AppManager.getInstance().finishActivity(MofiyPwdActivity.this);
				} else if(status == 2){
					mOldPassword.setError(getString(R.string.accout_txt_login_password_old_fail));
				}else{
					ToastHelper.showLongToast(MofiyPwdActivity.this,R.string.accout_txt_find_fail);					
				}
			}						
		});
		request.excuteStringRquest();
	}

}
