package com.talberel.service.utils;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class MD5 {

	/**
	 * Returns the MD5 digest of the UTF-8 bytes of plain as 32 lower-case hex digits.
	 * 
	 * @param plain
	 * @return
	 */
	public static String encode(String plain) {
		StringBuilder builder = new StringBuilder();
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(plain.getBytes("UTF-8"));
			for (byte b : bytes) {
				builder.append(String.format("%02x", b & 0xff));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return builder.toString();
	}
}
