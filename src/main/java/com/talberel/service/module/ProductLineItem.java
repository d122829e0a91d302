/*
 * A plain holder of a product line's id and its two names, one Chinese and one English, filled by
 * setters with no checks; an unset field reads as null.
 */
package com.talberel.service.module;

/**
 * 产品线：中文名和英文名
 */
public class ProductLineItem {

	private String mId;
	private String mLineName;
	private String mLineEnName;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getLineName() {
		return mLineName;
	}

	public void setLineName(String lineName) {
		this.mLineName = lineName;
	}

	public String getLineEnName() {
		return mLineEnName;
	}

	public void setLineEnName(String lineEnName) {
		this.mLineEnName = lineEnName;
	}

}
