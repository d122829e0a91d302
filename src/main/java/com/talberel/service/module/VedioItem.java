/*
 * Holds one video entry as strings filled by setters, plus the JSON key names used to read entries
 * and page counters from the video list reply.
 */
package com.talberel.service.module;

public class VedioItem{
	/**
	 * Every field is a plain string, size and update time included, stored as given to the setters
	 * with no parsing; a field never set reads back as null.
	 */
	private String mIconUrl,mTitle,mTime,mDes,mWebUrl,mSize,mID,mUpdateTime,mVedioUrl;
	/**
	 * Keys for each element of the reply's "data" array; VedioActivity reads these with getString,
	 * except the icon, which it reads with optString.
	 */
	public static final String FLAG_VEDIO_ICONURL="videoIconUrl";
	public static final String FLAG_VEDIO_NAME="videoName";
	public static final String FLAG_VEDIO_UPDATETIME="videoCreateTime";
	public static final String FLAG_VEDIO_SIZE="videoSize";
	public static final String FLAG_VEDIO_URL="videoUrl";
	public static final String FLAG_VEDIO_DES="videoDes";
	public static final String FLAG_VEDIO_ID="id";
	/**
	 * Paging keys: currentPage is sent as a request parameter, and totalPage is read from the top
	 * level of the reply.
	 */
	public static final String FLAG_VEDIO_TOTAL_PAGE="totalPage";
	public static final String FLAG_VEDIO_CURRENT_PAGE="currentPage";
	public static final String FLAG_VEDIO_TOTAL="totalPage";



	
	
	public String getVedioUrl() {
		return mVedioUrl;
	}
	public void setVedioUrl(String mVedioUrl) {
		this.mVedioUrl = mVedioUrl;
	}
	public String getUpdateTime() {
		return mUpdateTime;
	}
	public void setUpdateTime(String mUpdateTime) {
		this.mUpdateTime = mUpdateTime;
	}
	public String getID() {
		return mID;
	}
	public void setID(String mID) {
		this.mID = mID;
	}
	public String getSize() {
		return mSize;
	}
	public void setSize(String mSize) {
		this.mSize = mSize;
	}
	public String getDes() {
		return mDes;
	}
	public void setDes(String mDes) {
		this.mDes = mDes;
	}
	public String getWebUrl() {
		return mWebUrl;
	}
	public void setWebUrl(String mWebUrl) {
		this.mWebUrl = mWebUrl;
	}
	public String getIconUrl() {
		return mIconUrl;
	}
	public void setIconUrl(String mIconUrl) {
		this.mIconUrl = mIconUrl;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	public String getTime() {
		return mTime;
	}
	public void setTime(String mTime) {
		this.mTime = mTime;
	}



}
