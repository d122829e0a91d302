package com.talberel.service.common;

import java.util.HashMap;

/**
 * 请求参数, sent by HttpRequest as form fields or as a JSON object.
 */
public class ApiParams extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	public ApiParams add(String key, String value) {
		put(key, value);
		return this;
	}

	public ApiParams with(String key, String value) {
		put(key, value);
		return this;
	}
}
