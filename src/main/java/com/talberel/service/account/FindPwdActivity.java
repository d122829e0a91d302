/*
 * Lets a user reset a forgotten password in one of two modes, chosen once at creation from
 * AppInfo.isForeign(). In phone mode the user requests an SMS code, then submits phone, code and a
 * new password; in email mode the user submits a username and email. onClick routes the three
 * buttons. Each submit validates fields, stopping at the first bad one, then posts an HttpRequest
 * whose listener turns the JSON "status" into field errors, toasts or a return to LoginActivity.
 * Requesting a code starts a 60-second countdown that mHandler drives by re-posting MSG_SEND_MSG
 * to itself each second until count reaches zero.
 */
package com.talberel.service.account;

import com.talberel.service.common.Urls;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.talberel.service.R;
import com.talberel.service.common.ApiParams;
import com.talberel.service.common.AppInfo;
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

public class FindPwdActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * The only message kind mHandler handles; each delivery advances the resend countdown by one
	 * tick.
	 */
	protected static final int MSG_SEND_MSG = 0x000000;
	private MaterialEditText mUserName;
	private MaterialEditText mPhone;
	private MaterialEditText mEmail;
	private MaterialEditText mCode;
	private ButtonII mSendCode;
	private MaterialEditText mPassword;
	private MaterialEditText mPasswordAgain;
	private ButtonII mConfirm;
	private Handler mHandler;
	/**
	 * Seconds left before the send-code button is enabled again; it is static, so every instance
	 * of this activity shares it.
	 */
	private static int count;
	private LinearLayout mPhoneLayout;
	private LinearLayout mEmailLayout;
	private LinearLayout mEmailResultLayout;
	private ButtonII mEmailResultConfirm;
	/**
	 * Set once in onCreate; init uses it to pick the visible layout and checkAndPFind uses it to
	 * pick the request type.
	 */
	private boolean isForign;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		setTitle(getString(R.string.accout_txt_find_title));
		initToolbar();
		mPhoneLayout = (LinearLayout) findViewById(R.id.account_find_phone_layout);
		mEmailLayout = (LinearLayout) findViewById(R.id.account_find_email_layout);
		mEmailResultLayout = (LinearLayout) findViewById(R.id.account_find_email_result_layout);
		mEmailResultConfirm = (ButtonII) findViewById(R.id.account_email_confirm);
		mPhone = (MaterialEditText) findViewById(R.id.account_find_phone);
		mEmail = (MaterialEditText) findViewById(R.id.account_find_email);
		mUserName = (MaterialEditText) findViewById(R.id.account_register_user);
		mPhone = (MaterialEditText) findViewById(R.id.account_find_phone);
		mCode = (MaterialEditText) findViewById(R.id.account_find_code);
		mSendCode = (ButtonII) findViewById(R.id.account_find_send_code);
		mPassword = (MaterialEditText) findViewById(R.id.account_find_password);
		mPasswordAgain = (MaterialEditText) findViewById(R.id.account_find_password_again);
		mConfirm = (ButtonII) findViewById(R.id.account_find);
		mSendCode.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
		mEmailResultConfirm.setOnClickListener(this);
		
		// Must be set before init(), which reads it to decide between the phone and email layouts.
		isForign = AppInfo.isForeign();
		init();
	}

	private void init() {
		if (isForign) {
			mPhoneLayout.setVisibility(View.GONE);
			mEmailLayout.setVisibility(View.VISIBLE);
		}else{
			mPhoneLayout.setVisibility(View.VISIBLE);
			mEmailLayout.setVisibility(View.GONE);
		}
		mEmailResultLayout.setVisibility(View.GONE);
		// Bound to the main looper so sendMsg's button updates run on the UI thread.
		mHandler = new Handler(getMainLooper()){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SEND_MSG:
					sendMsg();
					break;
				default:
					break;
				}
			};
		};
	}
	/**
	 * Decrements before displaying: postSendRequet sets count to 60 and ticks at once, so the
	 * first label shows (59). After 59 more one-second delays count hits 0, the button is restored
	 * with its plain label, and no further message is posted, which ends the loop.
	 */
	private void sendMsg() {
		count--;
		mSendCode.setText(getString(R.string.accout_txt_reg_code_send)+"("+count+")");
		if(count<=0){
			mSendCode.setClickable(true);
			mSendCode.setEnabled(true);
			mSendCode.setOnClickListener(this);
			mSendCode.setText(R.string.accout_txt_reg_code_send);
		}else {
			mHandler.sendEmptyMessageDelayed(MSG_SEND_MSG, 1000);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_find_send_code:
			checkSendCode();
			break;
		case R.id.account_email_confirm:
			// This button is only visible after a successful email request; it opens login and
			// closes this screen through AppManager.
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.account_find:
			checkAndPFind();
			break;

		default:
			break;
		}
	}
	private void checkAndPFind() {
		if (isForign){
			checkAndEmailFind();
		}else{
			checkAndPhoneFind();
		}
	}
	/**
	 * Only the first empty field gets an error, so the user fixes fields one at a time.
	 */
	private void checkAndEmailFind() {
		if(TextUtils.isEmpty(mUserName.getText().toString())){
			mUserName.setError(getString(R.string.accout_txt_register_user_null));
		}else if(TextUtils.isEmpty(mEmail.getText().toString())){
			mEmail.setError(getString(R.string.accout_txt_register_email_null));
		}else {
			postForignFindRequest();
		}
		
	}
	private void checkAndPhoneFind() {
		if(TextUtils.isEmpty(mPhone.getText().toString())){
			mPhone.setError(getString(R.string.accout_txt_register_phone_null));
		}else if(TextUtils.isEmpty(mCode.getText().toString())){
			mCode.setError(getString(R.string.accout_txt_register_code_null));
		}else if(TextUtils.isEmpty(mPassword.getText().toString())){
			mPassword.setError(getString(R.string.accout_txt_login_password_null));
		}else if(TextUtils.isEmpty(mPasswordAgain.getText().toString())){
			mPasswordAgain.setError(getString(R.string.accout_txt_login_password_null));
		}else if(!TextUtils.equals(mPassword.getText().toString(), mPasswordAgain.getText().toString())){
			mPasswordAgain.setError(getString(R.string.accout_txt_register_password_not_equal));
		}else{
			postFindRequest();
		}
		
	}
	private void postFindRequest() {
		ApiParams para = new ApiParams();
		para.with("phone", mPhone.getText().toString());
		para.with("code", mCode.getText().toString());
		// The server receives the MD5.encode result of the new password, not the typed text.
		para.with("password", MD5.encode(mPassword.getText().toString()));
		HttpRequest request = new HttpRequest(Urls.Link.ACCOUNT_FIND,para, getClass().getSimpleName());
		request.setResquetListener(new ProgressRequestAdaper<String>(this) {

			@Override
			public void OnResponse(String object) throws JSONException {
				JSONObject jsonObject = new JSONObject(object);
				// A missing or non-numeric "status" makes getInt throw a JSONException out of
				// OnResponse.
				int status = jsonObject.getInt("status");
				// Status 1 returns to login, 2 marks the code field, 3 marks the phone field, and
				// any other value shows a generic failure toast.
				if (status==1) {
					//修改成功
					ToastHelper.showLongToast(FindPwdActivity.this, R.string.accout_txt_find_success);
					Intent intent = new Intent(FindPwdActivity.this,LoginActivity.class);
					startActivity(intent);
					AppManager.getInstance().finishActivity(FindPwdActivity.this);
				}else if(status==2){
					//验证码错误
					mCode.setError(getString(R.string.accout_txt_register_code_fail));
				}else if(status==3){
					//该手机号没有收到验证码
					mPhone.setError(getString(R.string.accout_txt_find_code_send_phone_fail));
				}else{
					//修改失败
					ToastHelper.showLongToast(FindPwdActivity.this, R.string.accout_txt_find_fail);
				}
			}
		});
		request.excuteStringRquest();
		
	}
	/**
	 * 邮箱找回
	 */
	private void postForignFindRequest() {
		ApiParams para = new ApiParams();
		para.with("email", mEmail.getText().toString());
		para.with("username", mUserName.getText().toString());
		HttpRequest request = new HttpRequest(Urls.Link.ACCOUNT_FIND_FORIGN,para, getClass().getSimpleName());
		request.setResquetListener(new ProgressRequestAdaper<String>(this) {

			@Override
			public void OnResponse(String object) throws JSONException {
				JSONObject jsonObject = new JSONObject(object);
				int status = jsonObject.getInt("status");
				// On success both input layouts and the submit button are hidden and only the
				// result panel remains. Status 0 flags the username, 2 flags the email, 3 shows a
				// mismatch toast, and any other value shows a generic failure toast.
				if (status==1) {
					//修改成功
					ToastHelper.showLongToast(FindPwdActivity.this, R.string.accout_txt_find_success);
					mPhoneLayout.setVisibility(View.GONE);
					mEmailLayout.setVisibility(View.GONE);
					mEmailResultLayout.setVisibility(View.VISIBLE);
					mConfirm.setVisibility(View.GONE);
				}else if(status==0){
					//用户名没有加邮箱
					mUserName.setError(getString(R.string.accout_txt_register_username_fail));
				}else if(status==2){
					//邮箱非真实
					mEmail.setError(getString(R.string.accout_txt_register_no_email_fail));
				}else if(status==3){
					//邮箱和用户名不匹配
					ToastHelper.showLongToast(FindPwdActivity.this, R.string.accout_txt_register_no_email_user_fail);
				}else{
					//修改失败
					ToastHelper.showLongToast(FindPwdActivity.this, R.string.accout_txt_find_email_fail);
				}
			}
		});
		request.excuteStringRquest();
		
	}
	
	/**
	 * Only the phone field is required to request a code; code and password fields are checked
	 * later on submit.
	 */
	private void checkSendCode() {
		if(TextUtils.isEmpty(mPhone.getText().toString())){
			mPhone.setError(getString(R.string.accout_txt_register_phone_null));
		}else{
			postSendRequet();
		}
	}
	private void postSendRequet() {
		ApiParams para = new ApiParams();
		para.with("phone", mPhone.getText().toString());
		para.with("msgType", "02");
		HttpRequest request = new HttpRequest(Urls.Link.ACCOUNT_REGISTER_CODE_SEND,para, getClass().getSimpleName());
		// Most callbacks are empty here; only status 2 produces a toast, while success and any
		// other status give no feedback.
		request.setResquetListener(new HttpRequest.IRequestListener<String>() {

			@Override
			public void OnPreExcute() {
				
			}

			@Override
			public void OnResponse(String object) throws JSONException {
				JSONObject jsonObject = new JSONObject(object);
				int status = jsonObject.getInt("status");
				if (status==1) {
					//发送成功
				}else if(status==2){
					//发送失败
					ToastHelper.showLongToast(FindPwdActivity.this, R.string.accout_txt_find_code_send_phone_fail);
				}
			}

			@Override
			public void OnErrorResponse(VolleyError error) {
				
			}

			@Override
			public void OnPostExcute() {
				
			}
		});
		request.excuteStringRquest();
		// The countdown starts as soon as the request is queued, without waiting for the response,
		// so the button locks for 60 seconds whatever the server answers.
		count = 60;
		mSendCode.setClickable(false);
		mSendCode.setEnabled(false);
		// Sends the first tick at once; sendMsg then schedules each following tick one second
		// apart.
		mHandler.sendEmptyMessage(MSG_SEND_MSG);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending ticks so sendMsg does not run against this activity's views after it is
		// destroyed.
		mHandler.removeMessages(MSG_SEND_MSG);
	}
}
