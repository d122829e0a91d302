/*
 * JSONObject whose add stores a string and returns this for chaining.
 */
package com.talberel.service.common;

import org.json.JSONException;
import org.json.JSONObject;

public class ParameterObject extends JSONObject {

	public ParameterObject add(String key, String value) throws JSONException {
		put(key, value);
		return this;
	}
}
