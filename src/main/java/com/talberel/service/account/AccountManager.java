/*
 * Keeps the signed-in user's session in memory (login flag, token, icon URL, name, rank) and
 * stores login form values in one private SharedPreferences file. Those stored values are the
 * username, password, remember-password flag and auto-login flag. Setters change only the
 * in-memory fields. Each save/get pair reopens the preferences file through the Context it is
 * given. Callers reach the single shared instance through getInstance.
 */
package com.talberel.service.account;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountManager {

	private static AccountManager sAccountManager;
	
	private boolean isLogined;
	private String mIconUrl;
	private String mName;
	private String mRank;
	private String mToken;
	/**
	 * All four keys below go into this one preferences file, so renaming or clearing it affects
	 * every stored login value together.
	 */
	private final String SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG"; 
	private String SHARE_LOGIN_USERNAME = "MAP_LOGIN_USERNAME";
	private String SHARE_LOGIN_PASSWORD = "MAP_LOGIN_PASSWORD";
	private String SHARE_LOGIN_AUTO = "MAP_LOGIN_AUTO";
	private String SHARE_LOGIN_REMEBER = "MAP_LOGIN_REMBER";
	private AccountManager(){
		
	}
	
	public String getToken() {
		return mToken;
	}
	public void setToken(String mToken) {
		this.mToken = mToken;
	}
	public String getIconUrl() {
		return mIconUrl;
	}
	public void setIconUrl(String mIconUrl) {
		this.mIconUrl = mIconUrl;
	}
	
	public boolean isLogined() {
		return isLogined;
	}
	public void setLogined(boolean isLogined) {
		this.isLogined = isLogined;
	}
	public String getName() {
		return mName;
	}
	public void setName(String mName) {
		this.mName = mName;
	}
	public String getRank() {
		return mRank;
	}
	public void setRank(String mRank) {
		this.mRank = mRank;
	}
	
	/**
	 * commit() writes synchronously, so the value is on disk when this method returns; its success
	 * result is ignored.
	 */
	public void saveUserName(Context context,String usernam) {
		SharedPreferences share = context.getSharedPreferences(SHARE_LOGIN_TAG, Context.MODE_PRIVATE);
		share.edit().putString(SHARE_LOGIN_USERNAME, usernam).commit();
	}
	
	public String getUserName(Context context) {
		SharedPreferences share = context.getSharedPreferences(SHARE_LOGIN_TAG,Context.MODE_PRIVATE);
		// Returns an empty string rather than null when no username was ever saved.
		return share.getString(SHARE_LOGIN_USERNAME, "");
	}
	
	public void savePassword(Context context,String password) {
		SharedPreferences share = context.getSharedPreferences(SHARE_LOGIN_TAG,Context.MODE_PRIVATE);
		share.edit().putString(SHARE_LOGIN_PASSWORD, password).commit();
	}
	
	public String getPassword(Context context) {
		SharedPreferences share = context.getSharedPreferences(SHARE_LOGIN_TAG,Context.MODE_PRIVATE);
		return share.getString(SHARE_LOGIN_PASSWORD, "");
	}
	
	public void saveRemeberPwd(Context context,boolean remember) {
		SharedPreferences share = context.getSharedPreferences(SHARE_LOGIN_TAG,Context.MODE_PRIVATE);
		share.edit().putBoolean(SHARE_LOGIN_REMEBER, remember).commit();
	}
	
	public boolean getRemeberPwd(Context context) {
		SharedPreferences share = context.getSharedPreferences(SHARE_LOGIN_TAG,Context.MODE_PRIVATE);
		// Defaults to false, so on first run neither remember-password nor auto-login is on until
		// a save call sets it.
		return share.getBoolean(SHARE_LOGIN_REMEBER, false);
	}
	
	public void saveAutoLogin(Context context,boolean auto) {
		SharedPreferences share = context.getSharedPreferences(SHARE_LOGIN_TAG,Context.MODE_PRIVATE);
		share.edit().putBoolean(SHARE_LOGIN_AUTO, auto).commit();
	}
	
	public boolean getAutoLogin(Context context) {
		SharedPreferences share = context.getSharedPreferences(SHARE_LOGIN_TAG,Context.MODE_PRIVATE);
		return share.getBoolean(SHARE_LOGIN_AUTO, false);
	}
	
	/**
	 * Clears only the login flag and token; name, rank, icon URL and all stored preferences keep
	 * their values.
	 */
	public void exit(){
		this.isLogined = false;
		this.mToken = null;
	}
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static AccountManager getInstance(){
		if(sAccountManager==null){
			sAccountManager = new AccountManager();
		}
		return sAccountManager;
	}
}
