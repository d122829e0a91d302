package com.talberel.service.utils;

/**
 * Base64编码
 */
public class Base64 {

	/**
	 * Standard alphabet, on one line (no line breaks).
	 * 
	 * @param data
	 * @return
	 */
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
