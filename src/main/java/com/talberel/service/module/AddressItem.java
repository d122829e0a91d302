package com.talberel.service.module;

import java.io.Serializable;

/**
 * One address of the address book. The server keeps region and detail in one "address" field,
 * joined as "region;detail".
 */
public class AddressItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String mId;
	private String mPhone;
	private String mUser;
	private String mRegion;
	private String mAddress;
	private int mDefaultvalue;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String phone) {
		this.mPhone = phone;
	}

	public String getUser() {
		return mUser;
	}

	public void setUser(String user) {
		this.mUser = user;
	}

	public String getRegion() {
		return mRegion;
	}

	public String getAddress() {
		return mAddress;
	}

	/**
	 * Splits the server's "region;detail" at the first ';'. Without one the whole text is the
	 * detail and the region is empty.
	 */
	public void setAddressExtend(String address) {
		int index = address.indexOf(';');
		if (index < 0) {
			mRegion = "";
			mAddress = address;
		} else {
			mRegion = address.substring(0, index);
			mAddress = address.substring(index + 1);
		}
	}

	/** 1 is the default address, 0 is not. */
	public int getDefaultvalue() {
		return mDefaultvalue;
	}

	public void setDefaultvalue(int defaultvalue) {
		this.mDefaultvalue = defaultvalue;
	}

}
