package com.talberel.service.module.store;

import com.talberel.service.R;
import com.talberel.service.account.Session;
import com.talberel.service.common.Urls;

/**
 * 我的订单
 */
public class OrderItem {

	private String mOrderID;
	private String mOrderName;
	private String mOrderNumber;
	private String mOrderPrice;
	private int mOrderStatus;
	private String mOrderStatusName;
	private String mOrderIcon;

	public String getOrderID() {
		return mOrderID;
	}

	public void setOrderID(String orderID) {
		this.mOrderID = orderID;
	}

	public String getOrderName() {
		return mOrderName;
	}

	public void setOrderName(String orderName) {
		this.mOrderName = orderName;
	}

	public String getOrderNumber() {
		return mOrderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.mOrderNumber = orderNumber;
	}

	public String getOrderPrice() {
		return mOrderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.mOrderPrice = orderPrice;
	}

	/** The server's tradeStatusCode. */
	public void setOrderStatus(int orderStatus) {
		this.mOrderStatus = orderStatus;
	}

	public String getOrderStatusName() {
		return mOrderStatusName;
	}

	public void setOrderStatusName(String orderStatusName) {
		this.mOrderStatusName = orderStatusName;
	}

	public String getOrderIcon() {
		return mOrderIcon;
	}

	public void setOrderIcon(String orderIcon) {
		this.mOrderIcon = orderIcon;
	}

	/**
	 * A colour resource for the status text: status 0 in one colour, every other status in
	 * another, as the other lists mark their states.
	 */
	public int getOrderStatusColor() {
		return mOrderStatus == 0 ? R.color.order_status_color_zero
				: R.color.order_status_color_other;
	}

	/**
	 * The order's page, for this trade number and the logged-in account (as a product's page
	 * carries the account).
	 */
	public String getDetailUrl() {
		return Urls.Link.ORDER_DETAIL + "?tradeNo=" + mOrderID + "&account="
				+ Session.getInstance().getAccount();
	}

}
