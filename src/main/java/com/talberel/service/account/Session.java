/*
 * Holds in-memory login state shared across screens (account name, server token and a logged-in
 * flag) in one instance that getInstance creates on first use. Login code sets token and account
 * first and sets the flag only once user info loads.
 */
package com.talberel.service.account;

/**
 * 登陆状态表
 * 
 */
public class Session {

	private static Session sSession;
	private boolean isLogined;
	private String mAccount;
	private String mToken;

	public String getAccount() {
		return mAccount;
	}

	public void setAccount(String mAccount) {
		this.mAccount = mAccount;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String mToken) {
		this.mToken = mToken;
	}

	public boolean isLogined() {
		return isLogined;
	}

	public void setLogined(boolean isLogined) {
		this.isLogined = isLogined;
	}

	/**
	 * Clears the flag and token but keeps the account name.
	 */
	public void exit() {
		isLogined = false;
		mToken = null;
	}

	/**
	 * KEY_ACCOUNT_LOGIN_USER and KEY_JSON_RETURN_USERNAME are both "username", so either names the
	 * same request parameter.
	 */
	public static final String KEY_ACCOUNT_LOGIN_USER = "username";
	public static final String KEY_ACCOUNT_LOGIN_PWD = "password";
	public static final String KEY_JSON_RETURN_USERNAME = "username";
	public static final String KEY_JSON_RETURN_TOKENS = "tokens";
	public static final String KEY_ACCOUNT_TOKEN = "token";

	public static Session getInstance() {
		if (sSession == null) {
			sSession = new Session();
		}
		return sSession;
	}

}
