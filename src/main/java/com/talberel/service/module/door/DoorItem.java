/*
 * Holds one door-service order as a serializable record, together with its status codes, string
 * key constants and the status-to-resource mappings used for display. The status code in mStatus
 * selects both the label from getStatusDesID and the color from getColorID. setAddressExtend fills
 * four contact fields from one semicolon-joined string. getDetail copies the record into a new
 * DetailActivity.DetailItem, choosing the English or Chinese product line name through
 * AppInfo.isForeign().
 */
package com.talberel.service.module.door;

import android.content.Context;

import com.talberel.service.R;
import com.talberel.service.common.AppInfo;
import com.talberel.service.module.DetailActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class DoorItem implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -4222208557971934302L;

	/**
	 * Only codes 1 to 6 get their own label and color in getStatusDesID and getColorID; any other
	 * code, including this one, falls to the default branch.
	 */
	public static final int FLAG_STATUS_NONE = -1;
	public static final int FLAG_STATUS_CHECK = 1;
	public static final int FLAG_STATUS_USER_CONFIRM = 2;
	public static final int FLAG_STATUS_ORDER = 3;
	public static final int FLAG_STATUS_HANDLER = 4;
	public static final int FLAG_STATUS_EVALUATE = 5;
	public static final int FLAG_STATUS_FINISH = 6;
	/**
	 * ALL has no case in either switch, so an item holding it shows the "none" label and black_20
	 * color; its text appears only as the last entry of getDoorFilter.
	 */
	public static final int FLAG_STATUS_ALL = 7;

	/**
	 * These two values are meant for mCheckStatus, which getDetail passes on through
	 * setVerfication.
	 */
	public static final int FLAG_CHECK_STATUS_NO = 0;
	public static final int FLAG_CHECK_STATUS_YES = 1;

	public static final String KEY_DATA_BASEINFO = "baseInfo";
	/**
	 * Several keys share a value: PRODUCT_NAME and DETAIL_PRODUCTNAME are both "projectName",
	 * CURRENT_STATUS and DETAIL_STATUS are both "status", PRODUCT_LINE and DETAIL_PRODUCTLINE are
	 * both "productLine", so either name reads the same key.
	 */
	public static final String KEY_DATA_PRODUCT_NAME = "projectName";
	public static final String KEY_DATA_DETAIL_PRODUCTNAME = "projectName";
	public static final String KEY_DATA_CREATE_TIME = "createTime";
	public static final String KEY_DATA_TOTAL_PAGE = "totalPage";
	public static final String KEY_DATA_CURRENT_PAGE = "currentPage";
	public static final String KEY_DATA_FILELIST = "fileList";
	public static final String KEY_DATA_DETAILLIST = "detailList";
	public static final String KEY_DATA_FLOWNUM = "flowNum";
	public static final String KEY_DATA_ID = "id";
	public static final String KEY_DATA_PAY_TYPE = "paymentType";
	public static final String KEY_DATA_PRODUCT_DES = "productDes";
	public static final String KEY_DATA_TYPE = "type";
	public static final String KEY_DATA_ICON_URL = "picPath";
	public static final String KEY_DATA_PRODUCT_ICON = "productIcon";
	public static final String KEY_DATA_CURRENT_STATUS = "status";
	public static final String KEY_DATA_STATUS = "flowStatus";
	public static final String KEY_DATA_DETAIL_DOMAINPATH = "domainPath";
	public static final String KEY_DATA_DETAIL_FILEPATH = "filePath";
	public static final String KEY_DATA_REASON = "reason";
	public static final String KEY_DATA_PRODUCT_INFO = "productInfo";
	public static final String KEY_DATA_PRODUCT_EXPRESS = "express";
	public static final String KEY_DATA_PRODUCT_EXPRESSNUM = "expressnum";
	public static final String KEY_DATA_PRODUCT_ADDRESS = "address";
	public static final String KEY_DATA_PRODUCT_LINE = "productLine";
	public static final String KEY_DATA_PRODUCT_LINE_CN_NAME = "productLineCnName";
	public static final String KEY_DATA_PRODUCT_LINE_EN_NAME = "productLineEnName";
	public static final String KEY_DATA_PRODUCT_ISVERFY = "isVerify";
	public static final String KEY_DATA_PRODUCT_SERIALNUM = "serialNumber";
	public static final String KEY_DATA_DETAIL_INFO = "productDescription";
	public static final String KEY_DATA_DETAIL_PRODUCTTYPE = "modelType";
	public static final String KEY_DATA_DETAIL_PRODUCTLINE = "productLine";
	public static final String KEY_DATA_DETAIL_STATUS = "status";
	public static final String KEY_DATA_DETAIL_STATUSNAME = "statusName";
	public static final String KEY_DATA_DETAIL_VERIFY = "verify";

	/**
	 * Starting at NONE means an item whose status was never set shows the "none" label and
	 * black_20 color.
	 */
	private int mStatus = FLAG_STATUS_NONE;
	private String mStatusName;
	private String mID;
	private String mPrice;
	private String mCurrentHandlerTime;
	private String mFlowNum;
	private String mIconUrl;
	private int mCheckStatus;
	private String mProductLineENname;
	private String mProductLineCNname;
	private String mProductLine;
	private String mProject;
	private String mProjectDes;
	private String mProjectType;
	private String mAddress;
	private String mRegion;
	private String mUserPhone;
	private String mUsername;
	/**
	 * Both lists are created up front so the getters return a list rather than null.
	 * setPictureList must not be given null, since getDetail passes this list to addAll.
	 */
	private ArrayList<StatusInfo> mSatusInfo = new ArrayList<StatusInfo>();
	private ArrayList<String> mPictureList = new ArrayList<String>();

	public String getFlowNum() {
		return mFlowNum;
	}

	public void setFlowNum(String flowNum) {
		this.mFlowNum = flowNum;
	}

	public String getCurrentHandlerTime() {
		return mCurrentHandlerTime;
	}

	public void setCurrentHandlerTime(String mCurrentHandlerTime) {
		this.mCurrentHandlerTime = mCurrentHandlerTime;
	}

	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String mPrice) {
		this.mPrice = mPrice;
	}

	public String getID() {
		return mID;
	}

	public void setID(String iD) {
		mID = iD;
	}

	public int getStatus() {
		return mStatus;
	}

	public String getStatusName() {
		return mStatusName;
	}

	public void setStatusName(String mStatusName) {
		this.mStatusName = mStatusName;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public void setIconUrl(String mIconUrl) {
		this.mIconUrl = mIconUrl;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}

	/**
	 * Returns the internal list itself and there is no setter, so entries are added through this
	 * reference.
	 */
	public ArrayList<StatusInfo> getSatusInfo() {
		return mSatusInfo;
	}

	/***
	 * 
	 * @return StringId of Identify Text
	 */
	public int getStatusDesID() {
		// Example: mStatus 4 returns door_txt_status_handler, while -1 or 7 return
		// door_txt_status_none.
		switch (mStatus) {
		case DoorItem.FLAG_STATUS_CHECK:
			return R.string.door_txt_status_check;
		case DoorItem.FLAG_STATUS_USER_CONFIRM:
			return R.string.door_txt_status_confirm;
		case DoorItem.FLAG_STATUS_ORDER:
			return R.string.door_txt_status_order;
		case DoorItem.FLAG_STATUS_HANDLER:
			return R.string.door_txt_status_handler;
		case DoorItem.FLAG_STATUS_EVALUATE:
			return R.string.door_txt_status_evalute;
		case DoorItem.FLAG_STATUS_FINISH:
			return R.string.door_txt_status_finish;
		default:
			return R.string.door_txt_status_none;
		}
	}

	/**
	 * Entries 0 to 5 hold the labels for status codes 1 to 6 in order, and entry 6 the "all"
	 * label. A position chosen from this array therefore maps to a status code by adding one:
	 * position 2 is FLAG_STATUS_ORDER (3) and position 6 is FLAG_STATUS_ALL (7).
	 */
	public static String[] getDoorFilter(Context ctx) {
		String[] filter = new String[7];
		filter[0] = ctx.getString(R.string.door_txt_status_check);
		filter[1] = ctx.getString(R.string.door_txt_status_confirm);
		filter[2] = ctx.getString(R.string.door_txt_status_order);
		filter[3] = ctx.getString(R.string.door_txt_status_handler);
		filter[4] = ctx.getString(R.string.door_txt_status_evalute);
		filter[5] = ctx.getString(R.string.door_txt_status_finish);
		filter[6] = ctx.getString(R.string.door_txt_status_all);

		return filter;
	}

	public int getColorID() {
		// Uses the same status cases as getStatusDesID, so a code's label and color always change
		// together.
		switch (mStatus) {
		case DoorItem.FLAG_STATUS_CHECK:
			return R.color.red1;
		case DoorItem.FLAG_STATUS_USER_CONFIRM:
			return R.color.red;
		case DoorItem.FLAG_STATUS_ORDER:
			return R.color.green;
		case DoorItem.FLAG_STATUS_HANDLER:
			return R.color.green_500;
		case DoorItem.FLAG_STATUS_EVALUATE:
			return R.color.blue;
		case DoorItem.FLAG_STATUS_FINISH:
			return R.color.grey;
		default:
			return R.color.black_20;
		}
	}

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String mUsername) {
		this.mUsername = mUsername;
	}

	public String getUserPhone() {
		return mUserPhone;
	}

	public void setUserPhone(String mUserPhone) {
		this.mUserPhone = mUserPhone;
	}

	public String getRegion() {
		return mRegion;
	}

	public void setRegion(String mRegion) {
		this.mRegion = mRegion;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String mAddress) {
		this.mAddress = mAddress;
	}

	/***
	 * 組合:username;userphone;region;address
	 * 
	 * @param address
	 */
	public void setAddressExtend(String address) {

		// Parts are assigned in order, so a short input fails part way. "a;b;c" sets username,
		// phone and region, then index 3 throws and is caught, leaving mAddress unchanged.
		// String.split drops trailing empty parts, so "a;b;;" yields two parts and leaves region
		// and address unchanged. A null address throws before any field is set, and parts beyond
		// the fourth are ignored.
		try {
			String[] addressAr = address.split(";");
			mUsername = addressAr[0];
			mUserPhone = addressAr[1];
			mRegion = addressAr[2];
			mAddress = addressAr[3];
		} catch (Exception e) {
		}
	}

	public String getProjectType() {
		return mProjectType;
	}

	public void setProjectType(String mProjectType) {
		this.mProjectType = mProjectType;
	}

	public String getProjectName() {
		return mProject;
	}

	public void setProjectName(String mProject) {
		this.mProject = mProject;
	}

	public int getCheckStatus() {
		return mCheckStatus;
	}

	public void setCheckStatus(int mCheckStatus) {
		this.mCheckStatus = mCheckStatus;
	}

	public String getProductLineENname() {
		return mProductLineENname;
	}

	public void setProductLineENname(String mProductLineENname) {
		this.mProductLineENname = mProductLineENname;
	}

	public String getProductLineCNname() {
		return mProductLineCNname;
	}

	public void setProductLineCNname(String mProductLineCNname) {
		this.mProductLineCNname = mProductLineCNname;
	}

	public String getProductLine() {
		return mProductLine;
	}

	public void setProductLine(String mProductLine) {
		this.mProductLine = mProductLine;
	}

	public String getProjectDes() {
		return mProjectDes;
	}

	public void setProjectDes(String mProjectDes) {
		this.mProjectDes = mProjectDes;
	}

	public ArrayList<String> getPictureList() {
		return mPictureList;
	}

	public void setPictureList(ArrayList<String> mPictureList) {
		this.mPictureList = mPictureList;
	}

	public DetailActivity.DetailItem getDetail() {
		// A new DetailItem is built on each call. mProject, the project name, is passed to
		// setSerial.
		DetailActivity.DetailItem detail = new DetailActivity.DetailItem();
		detail.setType(mProjectType);
		detail.setDataType(DetailActivity.DATA_TYPE_DOOR);
		detail.setVerfication(mCheckStatus);
		detail.setSerial(mProject);
		// When AppInfo.isForeign() is true the English product line name is used, otherwise the
		// Chinese one.
		if (AppInfo.isForeign()) {
			detail.setLine(getProductLineENname());
		} else {
			detail.setLine(getProductLineCNname());
		}
		detail.setDes(mProjectDes);
		// No separator is inserted between region and address. A part that was never set counts
		// as empty, not as the text "null".
		detail.setAddress((mRegion == null ? "" : mRegion) + (mAddress == null ? "" : mAddress));
		// Adds every picture entry to the detail's picture list, keeping their order.
		detail.getPics().addAll(mPictureList);

		return detail;
	}

	/**
	 * One entry of the status history kept in mSatusInfo, with a status code, status name, info
	 * text and submit time. It must be Serializable because DoorItem holds a list of these and is
	 * itself serialized.
	 */
	public static class StatusInfo implements Serializable {
		/**
		 * Versioned separately from DoorItem, so changes to this class need their own value.
		 */
		private static final long serialVersionUID = -6341505984932160220L;
		private String mInfo;
		private String mSubmitTime;
		private String mStatusName;

		public int getStatus() {
			return mStatus;
		}

		public String getStatusName() {
			return mStatusName;
		}

		public void setStatusName(String mStatusName) {
			this.mStatusName = mStatusName;
		}

		public void setStatus(int status) {
			this.mStatus = status;
		}

		/**
		 * Defaults to 0, which matches none of the FLAG_STATUS codes.
		 */
		private int mStatus;

		public String getSubmitTime() {
			return mSubmitTime;
		}

		public void setSubmitTime(String mSubmitTime) {
			this.mSubmitTime = mSubmitTime;
		}

		public String getInfo() {
			return mInfo;
		}

		public void setInfo(String info) {
			this.mInfo = info;
		}
	}

}
