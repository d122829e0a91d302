/*
 * A news entry with a title and content; only the content has a getter, so the title can be set
 * but not read back.
 */
package com.talberel.service.module;

/**
 * 首页新闻
 */
public class HomeNewsItem {

	private String mTitle;
	private String mContent;

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		this.mContent = content;
	}

}
