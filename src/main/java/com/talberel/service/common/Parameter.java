/*
 * JSONObject whose add stores a string and returns this for chaining; a repeated key overwrites.
 */
package com.talberel.service.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装了json，简化参数添加方法，比Map好,参数添加，链式添加，json转化。
 *
 */
public class Parameter extends JSONObject {

	public Parameter add(String key, String value) throws JSONException {
		put(key, value);
		return this;
	}

}
