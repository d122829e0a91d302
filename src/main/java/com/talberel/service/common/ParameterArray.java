/*
 * JSONArray whose add appends an object and returns this for chaining.
 */
package com.talberel.service.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParameterArray extends JSONArray{

	public ParameterArray add(JSONObject value) throws JSONException{
		put(value);
		return this;
	}
}
