/*
 * Holds one feedback entry. mStatus, set from the server's reply flag, picks both the status text
 * and its colour through the same zero test, so the two always agree. Being Serializable, it can
 * be put into an Intent or Bundle.
 */
package com.talberel.service.module;

import com.talberel.service.R;

import java.io.Serializable;

/**
 * 意见反馈
 */
public class AdviceItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String mTitle;
	private String mTime;
	private String mContent;
	private int mStatus;
	private String mReplycontent;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getTime() {
		return mTime;
	}

	public void setTime(String time) {
		this.mTime = time;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		this.mContent = content;
	}

	/** The server's isReply: 0 not replied yet, otherwise replied. */
	public void setStatus(int status) {
		this.mStatus = status;
	}

	public String getReplycontent() {
		return mReplycontent;
	}

	public void setReplycontent(String replycontent) {
		this.mReplycontent = replycontent;
	}

	/**
	 * Status 0 gives the no-reply text; any other value, such as 1 or 2, gives the replied text.
	 */
	public int getStatusRes() {
		return mStatus == 0 ? R.string.advice_txt_content_no_reply
				: R.string.advice_txt_content_reply;
	}

	/**
	 * Same test as getStatusRes: gray for 0, red for anything else.
	 */
	public int getStatusColor() {
		return mStatus == 0 ? R.color.context_text_color_gray
				: R.color.context_text_color_red;
	}

}
