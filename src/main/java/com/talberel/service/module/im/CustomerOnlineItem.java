/*
 * A plain holder for one online-service category, its id and display name, each null until set.
 */
package com.talberel.service.module.im;

/**
 * 在线客服的类别
 */
public class CustomerOnlineItem {

	private String mTypeID;
	private String mTypeName;

	public void setTypeID(String typeID) {
		this.mTypeID = typeID;
	}

	public String getTypeID() {
		return mTypeID;
	}

	public String getTypeName() {
		return mTypeName;
	}

	public void setTypeName(String typeName) {
		this.mTypeName = typeName;
	}

}
