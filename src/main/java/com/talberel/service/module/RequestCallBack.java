/*
 * A callback with no arguments, reporting whether a request succeeded or failed.
 */
package com.talberel.service.module;

public interface RequestCallBack {
	void OnSuccess();
	void OnFail();
}
