package com.talberel.service.module.store;

import java.util.ArrayList;

/**
 * 商品类别；id "all" 表示全部类别
 */
public class StoreCategory {

	private String mCategoryID;
	private String mCategoryName;

	public String getmCategoryID() {
		return mCategoryID;
	}

	public void setmCategoryID(String mCategoryID) {
		this.mCategoryID = mCategoryID;
	}

	public String getmCategoryName() {
		return mCategoryName;
	}

	public void setmCategoryName(String mCategoryName) {
		this.mCategoryName = mCategoryName;
	}

	/**
	 * The names in list order, so an index into the array is an index into the list.
	 */
	public static String[] getStringArray(ArrayList<StoreCategory> list) {
		String[] result = new String[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = list.get(i).getmCategoryName();
		}
		return result;
	}

}
