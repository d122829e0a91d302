/*
 * Holds one store product parsed from the product list response, along with the JSON keys the list
 * and order screens use to read fields and page counters. getDetailUrl builds the product's detail
 * page address from its ID and the current session account.
 */
package com.talberel.service.module.store;

import com.talberel.service.account.Session;
import com.talberel.service.common.Urls;

public class StoreItem
{
	/**
	 * Title and name both map to the productName key.
	 */
	public static final String FLAG_DATA_PRODUCT_TITLE = "productName";
	public static final String FLAG_DATA_PRODUCT_NAME = "productName";
	public static final String FLAG_DATA_PRODUCT_SER = "productSer";
	public static final String FLAG_DATA_PRODUCT_PRICE = "productPrice";
	public static final String FLAG_DATA_PRODUCT_ID = "productId";
	public static final String FLAG_DATA_PRODUCT_DES = "productDes";
	public static final String FLAG_DATA_PRODUCT_IMAGE_PATH = "imagePath";
	public static final String FLAG_DATA_PRODUCT_IMAGE_NAME = "imageName";
	/**
	 * The page keys are shared: requests send currentPage and responses are read for totalPage, in
	 * both the product list and the order list.
	 */
	public static final String FLAG_DATA_TOTAL_PAGE = "totalPage";
	public static final String FLAG_DATA_CURRENT_PAGE = "currentPage";
	private String mTitle;
	private String mDes;
	private String mID;
	private String mPrice;
	private String mIconUrl;
	private String mSerialNum;
	private String mIconName;

	public String getSerialNum()
	{
		return mSerialNum;
	}

	public void setSerialNum(String mSerialNum)
	{
		this.mSerialNum = mSerialNum;
	}

	public String getIconName()
	{
		return mIconName;
	}

	public void setIconName(String mIconName)
	{
		this.mIconName = mIconName;
	}

	public String getDes()
	{
		return mDes;
	}

	public void setDes(String mDes)
	{
		this.mDes = mDes;
	}

	public String getID()
	{
		return mID;
	}

	public void setID(String mID)
	{
		this.mID = mID;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setTitle(String mTitle)
	{
		this.mTitle = mTitle;
	}

	public String getPrice()
	{
		return mPrice;
	}

	public void setPrice(String mPrice)
	{
		this.mPrice = mPrice;
	}

	public String getIconUrl()
	{
		return mIconUrl;
	}

	public void setIconUrl(String mIconUrl)
	{
		this.mIconUrl = mIconUrl;
	}

	public String getDetailUrl()
	{
		// Built at each call, so the account reflects the session at that moment; ID 17 with
		// account u1 gives STORE_DETAIL followed by "?productId=17&account=u1".
		return Urls.Link.STORE_DETAIL + "?productId=" + mID + "&account="
				+ Session.getInstance().getAccount();
	}

}
