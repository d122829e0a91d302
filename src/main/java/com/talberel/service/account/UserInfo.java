/*
 * Keeps the profile of the logged-in user in one instance that getInstance creates on first use;
 * the private constructor makes getInstance the only way to obtain it. Login code fills name,
 * rank, user id, customer number and icon URL from the user-info response using the KEY_USERINFO_*
 * names, and other screens read them back. KEY_OLD_PASSWORD and KEY_NEW_PASSWORD are the parameter
 * names the password change sends.
 */
package com.talberel.service.account;

import com.talberel.service.R;

/**
 * 用户信息
 *
 */
public class UserInfo {
	
	private static UserInfo sUserInfo;
	private String mName;
	private String mUserID;
	private String mCustomerNum;
	private int mRank;
	private String mIconUrl;
	public static final int KEY_RANK_NOR = 1;
	public static final int KEY_RANK_ENTERMAINTIAN = 2;
	public static final int KEY_RANK_VIP = 3;
	
	public String getUserID() {
		return mUserID;
	}

	public void setUserID(String mUserID) {
		this.mUserID = mUserID;
	}

	public String getCustomerNum() {
		return mCustomerNum;
	}

	public void setCustomerNum(String mCustomerNum) {
		this.mCustomerNum = mCustomerNum;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public void setIconUrl(String mIconUrl) {
		this.mIconUrl = mIconUrl;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public int getRank() {
		return mRank;
	}
	
	/**
	 * Returns a string resource id, not text: only rank 3 (KEY_RANK_VIP) maps to the VIP string,
	 * while 1, 2 and the default 0 before any user info loads all map to the normal-rank string.
	 */
	public int getRankName() {
		return mRank == KEY_RANK_VIP ?R.string.accout_txt_rank_vip:R.string.accout_txt_rank_nor;  
	}

	public void setRank(int mRank) {
		this.mRank = mRank;
	}

	private UserInfo() {}

	public static UserInfo getInstance() {
		if (sUserInfo == null) {
			sUserInfo = new UserInfo();
		}
		return sUserInfo;
	}
	
	public static final String KEY_URL_ACCOUNT="account";
	public static final String KEY_TYPE="type";
	public static final String KEY_OLD_PASSWORD="oldpassword";
	public static final String KEY_NEW_PASSWORD="newpassword";
	public static final String KEY_TYPE_REGISTER="01";
	public static final String KEY_TYPE_FIND="02";
	public static final String KEY_USERINFO_NAME="reanName";
	public static final String KEY_USERINFO_USERID="userid";
	public static final String KEY_USERINFO_CUSTOMER="custNo";
	public static final String KEY_USERINFO_RANK="rank";	
	public static final String KEY_USERINFO_ICONURL="iconurl";
	public static final String KEY_NAME="companyname";
	public static final String KEY_PHONE="companyphone";
	public static final String KEY_ADDRESS="companyaddress";
	public static final String KEY_EMAIL="email";
	public static final String KEY_CONTACT="companycontact";
	public static final String KEY_QR_CODE="code";
	public static final String KEY_QR_MSGTYPE="msgType";
	public static final String KEY_QR_PHONE="phone";
	
	
}
