/*
 * Holds the log tag; the static i method's body is empty, so calls do nothing.
 */
package com.talberel.service.common;

/**
 * 日志管理
 * 
 */
public class LogManager {

	public static final String TAG = "applog";

	public static void i(String content) {
	}

}
