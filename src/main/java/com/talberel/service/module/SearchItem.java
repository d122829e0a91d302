/*
 * Serializable record for one search entry, passed between screens as an Intent extra. It also
 * carries the JSON field names used for such entries and maps the reply status to a label string
 * and a text color resource.
 */
package com.talberel.service.module;

import com.talberel.service.R;

import java.io.Serializable;

public class SearchItem implements Serializable {

	/**
	 * Reply status values. A new item has replySatus 0, so it reads as not yet replied until set.
	 */
	public static final int FLAG_STATUS_REPLY = 1;
	public static final int FLAG_STATUS_NO_REPLY = 0;

	/**
	 * Fixed so that serialized instances can be read back after the class changes, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = -4460634035105494857L;
	private String id;
	private String registerNumber;
	private String icon;
	private String seriesNumber;
	private String des;
	private String crateTime;
	private int replySatus;
	private String replyContent;
	private String replyTime;

	/**
	 * JSON field names for search entries and paging. This class only declares them; filling the
	 * fields is left to its callers.
	 */
	public static final String KEY_DATA_ISREPLY = "isReply";
	public static final String KEY_DATA_ID = "id";

	public static final String KEY_DATA_PICTURE = "picture";
	public static final String KEY_DATA_PRODUCTICON = "productIcon";
	public static final String KEY_DATA_SERIESNUMBER = "seriesNumber";
	public static final String KEY_DATA_DES = "description";
	public static final String KEY_DATA_CREATETIME = "createTime";

	public static final String KEY_DATA_CURRENT_PAGE = "currentPage";
	public static final String KEY_DATA_TOTAL_PAGE = "totalPage";

	public static final String KEY_DATA_REGISTERNUM = "registerNumber";

	public static final String KEY_DATA_REPLYCONTENT = "replyContent";

	public static final String KEY_DATA_REPLYTIME = "replyTime";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCrateTime() {
		return crateTime;
	}

	public void setCrateTime(String crateTime) {
		this.crateTime = crateTime;
	}

	public String getSeriesNumber() {
		return seriesNumber;
	}

	public void setSeriesNumber(String seriesNumber) {
		this.seriesNumber = seriesNumber;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getRegisterNumber() {
		return registerNumber;
	}

	public void setRegisterNumber(String registerNumber) {
		this.registerNumber = registerNumber;
	}

	public int getReplySatus() {
		return replySatus;
	}

	public void setReplySatus(int replySatus) {
		this.replySatus = replySatus;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	/**
	 * 0 gives the no-reply label. Any other value, for example 1 or even 2, gives the replied
	 * label.
	 */
	public int getStatusRes() {
		return replySatus == FLAG_STATUS_NO_REPLY ? R.string.advice_txt_content_no_reply
				: R.string.advice_txt_content_reply;
	}

	/**
	 * Same test as getStatusRes: gray for 0, red for any other status.
	 */
	public int getStatusColor() {
		return replySatus == FLAG_STATUS_NO_REPLY ? R.color.context_text_color_gray
				: R.color.context_text_color_red;
	}

}
