/*
 * Runs the login screen: it loads the saved user name, password and two check-box preferences from
 * AccountManager, validates the form, then posts the credentials to the login URL. A status of 1
 * stores the token and account in the Session singleton, saves or clears the password according to
 * the remember flag, and chains a user-info request that fills UserInfo and marks the session
 * logged in before the screen closes. The progress dialog stays up across both requests. The
 * static pair postAutoLoginRequest and postUserInfoAutoReuest repeat the same chain from any
 * Context using only saved values, with no dialog or toasts.
 */
package com.talberel.service.account;

import com.talberel.service.common.Urls;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.android.volley.VolleyError;
import com.talberel.service.R;
import com.talberel.service.common.ApiParams;
import com.talberel.service.common.AppManager;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.common.HttpRequest;
import com.talberel.service.common.ToastHelper;
import com.talberel.service.home.MainActivity;
import com.talberel.service.module.ResourceManager;
import com.talberel.service.utils.MD5;
import com.duobgo.ui.dialogs.MaterialDialog;
import com.duobgo.ui.dialogs.Theme;
import com.duobgo.ui.material.views.CheckBox;
import com.duobgo.ui.material.views.TextView;
import com.duobgo.ui.material.widgets.ButtonII;
import com.duobgo.ui.materialedittext.MaterialEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private ButtonII mLogin;
	private TextView mFind;
	private TextView mRegister;
	private MaterialEditText mUser;
	private MaterialEditText mPassWord;
	private CheckBox mRemeber;
	private CheckBox mAuto;
	/**
	 * Non-cancelable indeterminate progress dialog built once in findViewById; the login request
	 * shows it, and it is dismissed either by the login's own OnPostExcute when status is not 1 or
	 * by the user-info request.
	 */
	private MaterialDialog mMaterialDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTitle(getString(R.string.accout_txt_title));
		initToolbar();
		findViewById();
	}

	/**
	 * Private no-argument method, separate from the Activity's findViewById(int): it binds the
	 * views, registers this class as click listener for login, register and find, builds the
	 * dialog, and only then calls init so saved values go into views that exist.
	 */
	private void findViewById() {
		mLogin=(ButtonII) findViewById(R.id.account_login);
		mFind=(TextView) findViewById(R.id.account_find);
		mRegister=(TextView) findViewById(R.id.account_register);
		mUser=(MaterialEditText) findViewById(R.id.account_login_user);
		mPassWord=(MaterialEditText) findViewById(R.id.account_login_password);
		mRemeber=(CheckBox) findViewById(R.id.account_login_rember_pwd);
		mAuto=(CheckBox)findViewById(R.id.account_login_rember_auto);
		
		
		mLogin.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mFind.setOnClickListener(this);
		
		mMaterialDialog = new MaterialDialog.Builder(this)
		.content(R.string.accout_txt_login_do)
		.theme(Theme.LIGHT).cancelable(false)
		.progress(true, 0).build();
	

		
		init();
	}

	private void init() {
		// Saved values are pushed into the views before any check-box listener is registered
		// below, so restoring state here does not write anything back to AccountManager.
		mUser.setText(AccountManager.getInstance().getUserName(this));
		if(AccountManager.getInstance().getRemeberPwd(this)){
			mPassWord.setText(AccountManager.getInstance().getPassword(this));
			mRemeber.setChecked(true);
		}else{
			mRemeber.setChecked(false);
		}
		mAuto.setChecked(AccountManager.getInstance().getAutoLogin(this));
		
		
		
		// The two boxes are linked: unchecking remember clears the stored password and unchecks
		// auto-login, whose listener then saves false; checking auto-login checks remember, whose
		// listener then saves the password currently typed.
		mRemeber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
				AccountManager.getInstance().saveRemeberPwd(LoginActivity.this, isCheck);
				if(isCheck){
					AccountManager.getInstance().savePassword(LoginActivity.this, mPassWord.getText().toString());
				}else{
					AccountManager.getInstance().savePassword(LoginActivity.this, "");
					mAuto.setChecked(false);
				}
			}
		});
		mAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
				AccountManager.getInstance().saveAutoLogin(LoginActivity.this, isCheck);
				if(isCheck){
				mRemeber.setChecked(true);	
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//跳转到找回密码页面
		case R.id.account_find:
			startActivity(FindPwdActivity.class);
			break;
			//登陆
		case R.id.account_login:
			checkUserAndPassword();
			break;
		case R.id.account_register:
			//跳转到注册页面
			startActivity(RegiserActivity.class);
			break;
		default:
			break;
		}

	}

	private void checkUserAndPassword() {
		// Only the first empty field gets an error per click; the user name is saved before the
		// request, so it is kept even if the server rejects the login.
		if (TextUtils.isEmpty(mUser.getText().toString())) {
			mUser.setError(getString(R.string.accout_txt_login_user_null));
		} else if (TextUtils.isEmpty(mPassWord.getText().toString())) {
			mPassWord.setError(getString(R.string.accout_txt_login_password_null));
		}else{
			AccountManager.getInstance().saveUserName(this, mUser.getText().toString());	
			postLoginRequest();	
		}

	}
	/**
	 * 提交到服务器验证
	 */
	private void postLoginRequest() {
		// The password goes through MD5.encode before sending; the typed text itself is not a
		// request parameter.
		ApiParams parameter=new ApiParams();
		parameter.add(Session.KEY_ACCOUNT_LOGIN_USER, mUser.getText().toString());
		parameter.add(Session.KEY_ACCOUNT_LOGIN_PWD,MD5.encode(mPassWord.getText().toString()));
		HttpRequest request=new HttpRequest(Urls.Link.ACCOUNT_LOGIN, parameter, getClass().getSimpleName());
		request.setResquetListener(new HttpRequest.IRequestListener<String>() {
			// Written in OnResponse and read in OnPostExcute; it keeps its default 0 unless a
			// response sets it, so any outcome other than status 1 leads OnPostExcute to dismiss
			// the dialog.
			private int status;
			@Override
			public void OnResponse(String object) throws JSONException {
				JSONObject jsonobject = new JSONObject(object);
				status = jsonobject.getInt("status"); 
				// Only status 1 continues the chain; 2, 3 and 4 each show their own toast, and any
				// other value, such as 0 or 5, shows the generic failure toast.
				if(status == 1){
					//保存token
					String token = jsonobject.getString("token"); 
					Session.getInstance().setToken(token);
					//保存账号
					Session.getInstance().setAccount(mUser.getText().toString());
					//保存密码
					if(AccountManager.getInstance().getRemeberPwd(LoginActivity.this)){
						AccountManager.getInstance().savePassword(LoginActivity.this, mPassWord.getText().toString());
					}else{
						AccountManager.getInstance().savePassword(LoginActivity.this, "");	
					}
					// postUserInfoReuest reads the account and token from Session, so the two
					// setters above must run first.
					postUserInfoReuest();
					
					ResourceManager.getInstance().requestAddressData();
				}else if(status == 2){
					ToastHelper.showLongToast(LoginActivity.this,R.string.accout_txt_login_account_fail);
				}else if(status == 3){
					ToastHelper.showLongToast(LoginActivity.this, R.string.accout_txt_login_account_lock);
				}else if(status == 4){
					ToastHelper.showLongToast(LoginActivity.this,R.string.accout_txt_login_account_forb);
				}else{
					ToastHelper.showLongToast(LoginActivity.this,R.string.accout_txt_login_fail);
				}
			}
			
			@Override
			public void OnPreExcute() {
				mMaterialDialog.show();
			}
			/**
			 * 失败
			 */
			@Override
			public void OnErrorResponse(VolleyError error) {
				ToastHelper.showLongToast(LoginActivity.this, R.string.cate_httperror);
			}

			@Override
			public void OnPostExcute() {
				// 登录成功时对话框在获取用户信息后关闭
				if(status != 1){
				mMaterialDialog.dismiss();
				}
			}
		});
		request.excuteStringRquest();
	}
	/**
	 * 获取用户信息
	 */
	protected void postUserInfoReuest() {
		// Needs Session to hold the account and token from a successful login; both are sent as
		// request parameters.
		ApiParams parameter = new ApiParams();
		parameter.add(Session.KEY_JSON_RETURN_USERNAME, Session.getInstance().getAccount());
		parameter.add(Session.KEY_ACCOUNT_TOKEN,Session.getInstance().getToken());				
		HttpRequest request=new HttpRequest(Urls.Link.ACCOUNT_USERINFO, parameter, getClass().getSimpleName());
		request.setResquetListener(new HttpRequest.IRequestListener<String>() {				
			@Override
			public void OnResponse(String object)throws JSONException {
				// setLogined(true) runs before the fields are read, so a missing name, rank, user
				// id or customer key makes getString or getInt throw JSONException with the
				// session already marked logged in and UserInfo partly filled; the icon URL uses
				// optString and gives an empty string instead.
				if (object!=null) {
					JSONObject jsonobject = new JSONObject(object);
					int status = jsonobject.getInt("status");
						if (status == 1) {
							Session.getInstance().setLogined(true);							
							UserInfo userInfo = UserInfo.getInstance();
							userInfo.setName(jsonobject.getString(UserInfo.KEY_USERINFO_NAME));
							userInfo.setRank(jsonobject.getInt(UserInfo.KEY_USERINFO_RANK));											
							userInfo.setUserID(jsonobject.getString(UserInfo.KEY_USERINFO_USERID));
							userInfo.setCustomerNum(jsonobject.getString(UserInfo.KEY_USERINFO_CUSTOMER));
							userInfo.setIconUrl(jsonobject.optString(UserInfo.KEY_USERINFO_ICONURL));
						}else{
							ToastHelper.showLongToast(LoginActivity.this,R.string.accout_txt_userinfo);
						}						
				}
			}
			@Override
			public void OnPreExcute() {
			}
			@Override
			public void OnErrorResponse(VolleyError error) {
				ToastHelper.showLongToast(LoginActivity.this, R.string.cate_httperror);
			}

			@Override
			public void OnPostExcute() {
				// Closes the dialog that the login request left open, whatever status this
				// response carried.
				mMaterialDialog.dismiss();
				// The screen closes only once the user info has marked the user logged in.
				if (Session.getInstance().isLogined()) {
					AppManager.getInstance().finishActivity(LoginActivity.this);
				}
			}
		});
		request.excuteStringRquest();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// **Handle task bar item clicks
		int id = item.getItemId();

		// The register action opens the same RegiserActivity as the on-screen register link; the
		// method returns false for every item.
		switch (id) {

		// Register
		case R.id.action_register:
			startActivity(RegiserActivity.class);
			break;

		default:
			break;
		}

		return false;
	}
	/**
	 * 跳转到首页
	 */

	@Override
	public void onBackPress() {
			// onBackPress is BaseActivity's method, not the framework's onBackPressed; after the
			// base call this screen opens MainActivity and finishes itself.
			super.onBackPress();
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
	}

	
	/**
	 * Static counterpart of postLoginRequest for any Context: it reads the user name and password
	 * saved by AccountManager instead of the form, shows no dialog and stays silent on failure. On
	 * status 1 it stores token and account in Session and chains postUserInfoAutoReuest; it does
	 * not touch the saved password or the check boxes.
	 */
	public static void postAutoLoginRequest(final Context contex){
		ApiParams parameter=new ApiParams();
		parameter.add(Session.KEY_ACCOUNT_LOGIN_USER, AccountManager.getInstance().getUserName(contex));
		parameter.add(Session.KEY_ACCOUNT_LOGIN_PWD,MD5.encode(AccountManager.getInstance().getPassword(contex)));
		HttpRequest request=new HttpRequest(Urls.Link.ACCOUNT_LOGIN, parameter, contex.getClass().getSimpleName());
		request.setResquetListener(new HttpRequest.IRequestListener<String>() {
			private int status;
			@Override
			public void OnPreExcute() {}
			@Override
			public void OnResponse(String object) throws JSONException {
				JSONObject jsonobject = new JSONObject(object);
				status = jsonobject.getInt("status"); 
				if(status == 1){
					//保存token
					String token = jsonobject.getString("token"); 
					Session.getInstance().setToken(token);
					//保存账号
					Session.getInstance().setAccount(AccountManager.getInstance().getUserName(contex));
					postUserInfoAutoReuest(contex);
					ResourceManager.getInstance().requestAddressData();
				}
			}
			@Override
			public void OnPostExcute() {
				
			}
			@Override
			public void OnErrorResponse(VolleyError error) {
				
			}

		});
		request.excuteStringRquest();
	}
	
	
	/**
	 * Same request and UserInfo filling as postUserInfoReuest, but with no toast, dialog or screen
	 * to close; success shows only through Session.isLogined and the UserInfo fields.
	 */
	public static void postUserInfoAutoReuest(final Context contex) {
		ApiParams parameter = new ApiParams();
		parameter.add(Session.KEY_JSON_RETURN_USERNAME, Session.getInstance().getAccount());
		parameter.add(Session.KEY_ACCOUNT_TOKEN,Session.getInstance().getToken());				
		HttpRequest request=new HttpRequest(Urls.Link.ACCOUNT_USERINFO, parameter, contex.getClass().getSimpleName());
		request.setResquetListener(new HttpRequest.IRequestListener<String>() {				
			@Override
			public void OnResponse(String object)throws JSONException {
				if (object!=null) {
					JSONObject jsonobject = new JSONObject(object);
					int status = jsonobject.getInt("status");
						if (status == 1) {
							Session.getInstance().setLogined(true);							
							UserInfo userInfo = UserInfo.getInstance();
							userInfo.setName(jsonobject.getString(UserInfo.KEY_USERINFO_NAME));
							userInfo.setRank(jsonobject.getInt(UserInfo.KEY_USERINFO_RANK));											
							userInfo.setUserID(jsonobject.getString(UserInfo.KEY_USERINFO_USERID));
							userInfo.setCustomerNum(jsonobject.getString(UserInfo.KEY_USERINFO_CUSTOMER));
							userInfo.setIconUrl(jsonobject.optString(UserInfo.KEY_USERINFO_ICONURL));
						}
				}
			}
			@Override
			public void OnPreExcute() {
				
			}
			@Override
			public void OnErrorResponse(VolleyError error) {
				
			}

			@Override
			public void OnPostExcute() {
			}
		});
		request.excuteStringRquest();
	}
	
}
