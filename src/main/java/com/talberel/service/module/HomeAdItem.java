/*
 * Holds one home-page ad, an icon URL and a description, with the JSON keys that carry them kept
 * as constants.
 */
package com.talberel.service.module;

/**
 * 主页
 * 
 */
public class HomeAdItem {

	public static final String KEY_JSON_RETURN_ICONURL = "iconurl";//jsonString返回数据
	public static final String KEY_JSON_RETURN_DES = "des";//jsonString返回数据
	private String iconurl;
	private String des;


	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}


	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	
}
