/*
 * Holds one repair order: contact and address parts, deal start and end times, courier details, a
 * status code, a list of products and a list of status entries. The KEY_DATA_ constants name the
 * order's data fields and the FLAG_STATUS_ constants its status codes. The status code drives
 * getStatusDesID and getColorID, whose cases line up with the positions returned by
 * getMaintainFilter. getDetail turns the first product, plus the order's courier, outlet, remark
 * and address fields, into a DetailActivity.DetailItem of type DATA_TYPE_REPAIR. The class and its
 * nested types are Serializable, so a whole order can travel in an Intent extra.
 */
package com.talberel.service.module.lcwx;

import android.content.Context;
import android.text.TextUtils;

import com.talberel.service.R;
import com.talberel.service.common.AppInfo;
import com.talberel.service.module.DetailActivity;
import com.talberel.service.module.DetailActivity.DetailItem;
import com.talberel.service.utils.DateUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * ProductInfo and StatusInfo are Serializable too, so both lists serialize together with the
 * order.
 */
public class LcItem implements Serializable {

	/**
	 * Not a status an order holds: it is the last position in getMaintainFilter, one past
	 * FLAG_STATUS_FINISH, and both status switches send it to their default case.
	 */
	public static final int FLAG_STATUS_ALL = 7;

	public static final int FLAG_STATUS_CHECK = 1;

	public static final int FLAG_STATUS_CONFIRM = 2;

	/**
	 * Status codes run from 0 to 6, and getStatusDesID, getColorID and getMaintainFilter all
	 * depend on these exact values.
	 */
	public static final int FLAG_STATUS_DRAFT = 0;

	public static final int FLAG_STATUS_EVALUATE = 5;

	public static final int FLAG_STATUS_FEEDBACK = 3;

	public static final int FLAG_STATUS_FINISH = 6;

	public static final int FLAG_STATUS_MAINTAIN = 4;
	/**
	 * Default of mStatus; any code outside 0 to 6, this one included, gets the none text and
	 * R.color.black_20.
	 */
	public static final int FLAG_STATUS_NONE = -1;
	public static final String KEY_DATA_BASEINFO = "baseInfo";

	public static final String KEY_DATA_CREATE_TIME = "createTime";
	public static final String KEY_DATA_CURRENT_PAGE = "currentPage";
	/**
	 * Same key as KEY_DATA_DETAIL_STATUS; both name the field status.
	 */
	public static final String KEY_DATA_CURRENT_STATUS = "status";
	public static final String KEY_DATA_DETAILLIST = "detailList";

	public static final String KEY_DATA_DETAIL_END_TIME = "dealEndTime";
	// 详情
	public static final String KEY_DATA_DETAIL_INFO = "productDescription";
	public static final String KEY_DATA_DETAIL_START_TIME = "dealStartTime";
	public static final String KEY_DATA_DETAIL_STATUS = "status";
	public static final String KEY_DATA_DETAIL_STATUSNAME = "statusName";

	public static final String KEY_DATA_DETAIL_TYPE = "modelType";
	public static final String KEY_DATA_FILELIST = "fileList";
	public static final String KEY_DATA_FLOWNUM = "flowNum";
	public static final String KEY_DATA_ICON_URL = "picPath";

	// 列表数据
	public static final String KEY_DATA_ID = "id";

	public static final String KEY_DATA_NETWORK = "stationName";
	public static final String KEY_DATA_PAY_TYPE = "paymentType";
	// 基本信息
	public static final String KEY_DATA_PRODUCT_ADDRESS = "address";
	public static final String KEY_DATA_PRODUCT_CODE = "productCode";
	public static final String KEY_DATA_PRODUCT_DES = "productDes";
	public static final String KEY_DATA_PRODUCT_EXPRESS = "express";
	public static final String KEY_DATA_PRODUCT_EXPRESSNUM = "expressnum";
	public static final String KEY_DATA_PRODUCT_ICON = "productIcon";
	public static final String KEY_DATA_PRODUCT_INFO = "productInfo";
	public static final String KEY_DATA_PRODUCT_LINE = "productLine";

	public static final String KEY_DATA_PRODUCT_LINE_CN_NAME = "productLineCnName";
	public static final String KEY_DATA_PRODUCT_LINE_EN_NAME = "productLineEnName";
	public static final String KEY_DATA_PRODUCT_NETWORK = "serviceOutlets";
	public static final String KEY_DATA_PRODUCT_SERIALNUM = "serialNumber";
	public static final String KEY_DATA_REASON = "reason";
	public static final String KEY_DATA_STATUS = "flowStatus";

	public static final String KEY_DATA_TOTAL_PAGE = "totalPage";

	public static final String KEY_DATA_TYPE = "type";

	private static final long serialVersionUID = -4222208557971934302L;
	
	/**
	 * Passed on by getDetail as the DetailItem's mark.
	 */
	private String customerReq;

	public String getCustomerReq() {
		return customerReq;
	}

	public void setCustomerReq(String customerReq) {
		this.customerReq = customerReq;
	}

	public String getReAddress() {
		return reAddress;
	}

	public void setReAddress(String reAddress) {
		this.reAddress = reAddress;
	}

	/**
	 * Return address, passed unchanged to the DetailItem by getDetail and kept apart from mRegion
	 * and mAddress.
	 */
	private String reAddress;

	// 基本信息
	private String mAddress;
	private String mCurrentHandlerTime;
	private String mDealEndTime;
	/**
	 * Both deal times feed getDetailTime; if either one is null or empty, the duration is blank.
	 */
	private String mDealStartTime;
	private String mExpress;
	private String mExpressNum;
	private String mFlowNum;
	private String mID;

	// 列表数据
	private String mIconUrl;

	private String mNetwork;
	private String mPrice;
	/**
	 * Starts empty and is never null here; getDetail uses only index 0, and copy can make two
	 * orders share this same list object.
	 */
	private ArrayList<ProductInfo> mProductList = new ArrayList<LcItem.ProductInfo>();
	private String mRegion;
	/**
	 * Also taken by reference in copy, so two orders can end up sharing it.
	 */
	private ArrayList<StatusInfo> mSatusInfo = new ArrayList<LcItem.StatusInfo>();
	private int mStatus = FLAG_STATUS_NONE;

	private String mStatusName;
	private String mUserPhone;
	private String mUsername;

	public String getDealStartTime() {
		return mDealStartTime;
	}

	public void setDealStartTime(String mDealStartTime) {
		this.mDealStartTime = mDealStartTime;
	}

	public String getDealEndTime() {
		return mDealEndTime;
	}

	public void setDealEndTime(String mDealEndTime) {
		this.mDealEndTime = mDealEndTime;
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

	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String mPrice) {
		this.mPrice = mPrice;
	}

	public String getFlowNum() {
		return mFlowNum;
	}

	public void setFlowNum(String mFlowNum) {
		this.mFlowNum = mFlowNum;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String mAddress) {
		this.mAddress = mAddress;
	}

	/**
	 * Returns the deal duration in days, rounded down to the nearest half day, as text such as
	 * "2.5" or "1.0"; it is empty when either time is missing.
	 */
	public CharSequence getDetailTime() {
		String result = "";
		if (TextUtils.isEmpty(mDealStartTime) || TextUtils.isEmpty(mDealEndTime)) {
			result = "";
		} else {
			// The DateUtils value is treated as milliseconds: dividing by 86,400,000 turns it into
			// days.
			long timeValue = DateUtils.timeCompareValue(mDealStartTime, mDealEndTime);

			float timeValueDay = timeValue / (24 * 60 * 60 * 1000f);
			// Rounding to two places first lets a value like 2.4999 reach the half-day mark,
			// because it becomes 2.50.
			BigDecimal b = (new BigDecimal(timeValueDay)).setScale(2, BigDecimal.ROUND_HALF_UP);
			// Fractions of .5 or more snap to .5 and smaller ones are dropped: 2.70 gives
			// floor(3.20) - 0.5 = 2.5, while 1.30 gives 1.0.
			if (b.doubleValue() - b.intValue() >= 0.5) {
				timeValueDay = (float) Math.floor(b.doubleValue() + 0.5) - 0.5f;
			} else {
				timeValueDay = (float) Math.floor(b.doubleValue());
			}
			// String.valueOf on a float always shows at least one decimal, so whole days read as
			// "3.0".
			result = String.valueOf(timeValueDay);
		}
		return result;
	}

	/**
	 * Splits text of the form name;phone;region;address into the four contact fields in that
	 * order, and ignores any extra parts. With fewer parts, the fields up to the last part present
	 * are set and the rest keep their old values, because the out-of-range index is caught. A null
	 * argument changes nothing.
	 */
	public void setAddressExtend(String addressExtend) {
		try {
			String[] address = addressExtend.split(";");
			mUsername = address[0];
			mUserPhone = address[1];
			mRegion = address[2];
			mAddress = address[3];
		} catch (Exception e) {
		}
	}

	public String getCurrentHandlerTime() {
		return mCurrentHandlerTime;
	}

	public void setCurrentHandlerTime(String mCurrentHandlerTime) {
		this.mCurrentHandlerTime = mCurrentHandlerTime;
	}

	public String getNetwork() {
		return mNetwork;
	}

	public void setNetwork(String mNetwork) {
		this.mNetwork = mNetwork;
	}

	public String getID() {
		return mID;
	}

	public void setID(String mID) {
		this.mID = mID;
	}

	public String getExpress() {
		return mExpress;
	}

	public void setExpress(String mExpress) {
		this.mExpress = mExpress;
	}

	public String getExpressNum() {
		return mExpressNum;
	}

	public void setExpressNum(String mExpressNum) {
		this.mExpressNum = mExpressNum;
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

	/**
	 * Copies the ID, courier, outlet, status, status name, icon and handler time. The two lists
	 * are taken by reference, so later changes to either order's product or status list show in
	 * both. Contact, address, price, flow number, deal times, customerReq and reAddress keep their
	 * current values.
	 */
	public void copy(LcItem lcItem) {
		mID = lcItem.getID();
		mExpress = lcItem.getExpress();
		mExpressNum = lcItem.getExpressNum();
		mNetwork = lcItem.getNetwork();
		mStatus = lcItem.getStatus();
		mStatusName = lcItem.getStatusName();
		mIconUrl = lcItem.getIconUrl();
		mCurrentHandlerTime = lcItem.getCurrentHandlerTime();
		mSatusInfo = lcItem.getSatusInfo();
		mProductList = lcItem.getProductList();
	}

	/**
	 * Returns null for an order with no products. Otherwise it builds the item from the first
	 * product only, ignores any further ones, and adds the order-level courier, outlet, remark and
	 * address fields.
	 */
	public DetailItem getDetail() {
		DetailItem item = null;
		if (mProductList.size() == 0) {
			item = null;
		} else {
			item = new DetailItem();
			ProductInfo product = mProductList.get(0);
			item.setType(product.getType());
			item.setDataType(DetailActivity.DATA_TYPE_REPAIR);
			item.setSerial(product.getSerialNumber());
			// Uses the English product-line name when AppInfo.isForeign() is true and the Chinese
			// one otherwise.
			if (AppInfo.isForeign()) {
				item.setLine(product.getProductLineENname());
			} else {
				item.setLine(product.getProductLineCNname());
			}
			item.setDes(product.getProjectDes());
			// Appends the product's picture paths to the DetailItem's own list rather than
			// replacing that list.
			item.getPics().addAll(product.getPictureList());

			item.setExpress(mExpress);
			item.setExpressNum(mExpressNum);
			item.setNetwork(mNetwork);
			item.setMark(customerReq);
			item.setReAddress(reAddress);
			// Region and address are joined with no separator: region "X" and address "Y" give
			// "XY".
			try {
				// A part that was never set counts as empty, not as the text "null".
				item.setAddress((mRegion == null ? "" : mRegion) + (mAddress == null ? "" : mAddress));
			} catch (Exception e) {
			}
		}

		return item;
	}

	/**
	 * Maps the status code to its string resource; unknown codes, FLAG_STATUS_NONE and
	 * FLAG_STATUS_ALL all give maintian_txt_status_none.
	 */
	public int getStatusDesID() {
		int result = 0;
		switch (mStatus) {
		case FLAG_STATUS_DRAFT:
			result = R.string.maintian_txt_status_draft;
			break;
		case FLAG_STATUS_CHECK:
			result = R.string.maintian_txt_status_check;
			break;
		case FLAG_STATUS_CONFIRM:
			result = R.string.maintian_txt_status_confirm;
			break;
		case FLAG_STATUS_FEEDBACK:
			result = R.string.maintian_txt_status_feedback;
			break;
		case FLAG_STATUS_MAINTAIN:
			result = R.string.maintian_txt_status_maintain;
			break;
		case FLAG_STATUS_EVALUATE:
			result = R.string.maintian_txt_status_evaluate;
			break;
		case FLAG_STATUS_FINISH:
			result = R.string.maintian_txt_status_finish;
			break;
		default:
			result = R.string.maintian_txt_status_none;
			break;
		}
		return result;
	}

	/**
	 * Index i holds the text for status code i for codes 0 to 6, and index 7 holds the all entry,
	 * so a chosen position equals the matching FLAG_STATUS_ value. Reordering either the array or
	 * the constants breaks that match.
	 */
	public static String[] getMaintainFilter(Context context) {
		String[] result = new String[8];
		result[0] = context.getString(R.string.maintian_txt_status_draft);
		result[1] = context.getString(R.string.maintian_txt_status_check);
		result[2] = context.getString(R.string.maintian_txt_status_confirm);
		result[3] = context.getString(R.string.maintian_txt_status_feedback);
		result[4] = context.getString(R.string.maintian_txt_status_maintain);
		result[5] = context.getString(R.string.maintian_txt_status_evaluate);
		result[6] = context.getString(R.string.maintian_txt_status_finish);
		result[7] = context.getString(R.string.maintian_txt_status_all);
		return result;
	}

	/**
	 * Same mapping as getStatusDesID but to color resources; anything outside 0 to 6 gets
	 * R.color.black_20.
	 */
	public int getColorID() {
		int result = 0;
		switch (mStatus) {
		case FLAG_STATUS_DRAFT:
			result = R.color.red;
			break;
		case FLAG_STATUS_CHECK:
			result = R.color.red1;
			break;
		case FLAG_STATUS_CONFIRM:
			result = R.color.green;
			break;
		case FLAG_STATUS_FEEDBACK:
			result = R.color.blue;
			break;
		case FLAG_STATUS_MAINTAIN:
			result = R.color.orange;
			break;
		case FLAG_STATUS_EVALUATE:
			result = R.color.green_500;
			break;
		case FLAG_STATUS_FINISH:
			result = R.color.grey;
			break;
		default:
			result = R.color.black_20;
			break;
		}
		return result;
	}

	/**
	 * Accepts any int unchecked; values outside the known codes only show up as the default text
	 * and color.
	 */
	public void setStatus(int status) {
		mStatus = status;
	}

	/**
	 * Returns the live list rather than a copy, so callers that change it change this order.
	 */
	public ArrayList<StatusInfo> getSatusInfo() {
		return mSatusInfo;
	}

	/**
	 * Returns the live list; ProductListActivity clears and refills it in place.
	 */
	public ArrayList<ProductInfo> getProductList() {
		return mProductList;
	}

	/**
	 * One product of an order; getDetail builds the order's DetailItem from the first of these.
	 */
	public static class ProductInfo implements Serializable {

		private static final long serialVersionUID = 7480088433781378159L;
		private String mIconUrl;
		private String mID;
		/**
		 * Starts empty; setPictureList swaps in the given list object itself instead of copying
		 * its entries.
		 */
		private ArrayList<String> mPictureList = new ArrayList<String>();
		private String mProductDes;
		private String mProductLine;
		private String mProductLineCNname;
		private String mProductLineENname;
		private String mSerialNumber;
		private String mType;

		public String getIconUrl() {
			return mIconUrl;
		}

		public void setIconUrl(String mIconUrl) {
			this.mIconUrl = mIconUrl;
		}

		public String getID() {
			return mID;
		}

		public void setID(String mID) {
			this.mID = mID;
		}

		/**
		 * Reads and writes mProductDes despite the different name; getDetail passes this value as
		 * the DetailItem's description.
		 */
		public String getProjectDes() {
			return mProductDes;
		}

		public void setProjectDes(String projectDes) {
			this.mProductDes = projectDes;
		}

		public String getType() {
			return mType;
		}

		public void setType(String mType) {
			this.mType = mType;
		}

		public String getSerialNumber() {
			return mSerialNumber;
		}

		public void setSerialNumber(String mSerialNumber) {
			this.mSerialNumber = mSerialNumber;
		}

		public String getProductLine() {
			return mProductLine;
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

		public void setProductLine(String mProductLine) {
			this.mProductLine = mProductLine;
		}

		public ArrayList<String> getPictureList() {
			return mPictureList;
		}

		public void setPictureList(ArrayList<String> pictureList) {
			this.mPictureList = pictureList;
		}

		/**
		 * Joins the picture paths with a ';' after every entry, the last one included: ["a", "b"]
		 * gives "a;b;" and an empty list gives "".
		 */
		public String getProductListDes() {
			String result = "";
			for (String string : mPictureList) {
				result += string + ";";
			}
			return result;
		}
	}

	/**
	 * One entry of the order's status list held in mSatusInfo, with its own status code, name,
	 * info text and submit time.
	 */
	public static class StatusInfo implements Serializable {
		private static final long serialVersionUID = -6341505984932160220L;
		private String mInfo;
		/** 当前流程状态 */
		private int mStatus;
		private String mStatusName;
		private String mSubmitTime;

		public int getStatus() {
			return mStatus;
		}

		public void setStatus(int status) {
			mStatus = status;
		}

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

		public String getStatusName() {
			return mStatusName;
		}

		public void setStatusName(String statusName) {
			this.mStatusName = statusName;
		}

	}
}
