/*
 * Holds one service branch as parsed from the server. The key constants name the JSON fields that
 * NetworkActivity reads. It is Serializable so it can travel as an Intent extra or in Bundle
 * arguments, as NetworkAdapter does.
 */
package com.talberel.service.module;

import java.io.Serializable;

public class NetworkItem implements Serializable {
	/**
	 * Keep this value fixed so already serialized items still read back into this class.
	 */
	private static final long serialVersionUID = 6839587561979958143L;
	
	/**
	 * JSON field names. "depart" fills the name that getTitle returns, and "contact" fills the
	 * user.
	 */
	public static final String KEY_NETWORK_ADDRESS = "address";
	public static final String KEY_NETWORK_TELEPHONE = "telephone";
	public static final String KEY_NETWORK_CITY = "city";
	public static final String KEY_NETWORK_PROVINCE = "province";
	public static final String KEY_NETWORK_LATITUDE = "latitude";
	public static final String KEY_NETWORK_LONGITUDE= "longitude";
	public static final String KEY_NETWORK_DEPART = "depart";
	public static final String KEY_NETWORK_CONTANCT = "contact";
	
	private String mUser;
	private String mProvice;
	private String mCity;

	/**
	 * Boxed so it stays null until NetworkAdapter.sort sets it. The comparator there calls
	 * compareTo on it, which needs a value set.
	 */
	private Double mDistance;
	private String mIcon;
	private String mName;
	private String mContactPhone;
	private String mAddress;

	/**
	 * Kept as the strings received; NetworkAdapter.sort turns them into doubles.
	 */
	private String mLat;
	private String mLon;

	public String getUser() {
		return mUser;
	}
	
	public void setUser(String mUser) {
		this.mUser = mUser;
	}

	public String getProvice() {
		return mProvice;
	}

	public void setProvice(String mProvice) {
		this.mProvice = mProvice;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String mCity) {
		this.mCity = mCity;
	}

	public void setDistance(Double mDistance) {
		this.mDistance = mDistance;
	}

	public Double getDistance() {
		return mDistance;
	}

	public String getIcon() {
		return mIcon;
	}

	public void setIcon(String mIcon) {
		this.mIcon = mIcon;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String mAddress) {
		this.mAddress = mAddress;
	}

	/**
	 * Returns the value stored by setName.
	 */
	public String getTitle() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getContactPhone() {
		return mContactPhone;
	}

	public void setContactPhone(String mContactPhone) {
		this.mContactPhone = mContactPhone;
	}

	public String getLat() {
		return mLat;
	}

	public void setLat(String mLat) {
		this.mLat = mLat;
	}

	public String getLon() {
		return mLon;
	}

	public void setLon(String mLon) {
		this.mLon = mLon;
	}

}
