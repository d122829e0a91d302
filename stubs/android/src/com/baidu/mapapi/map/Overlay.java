/*
 * Stand-in for com.baidu.mapapi.map.Overlay of the Baidu map SDK: something added to the map,
 * carrying an extra Bundle for its owner.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {

	private Bundle mExtraInfo;

	public void setExtraInfo(Bundle extraInfo) {
		mExtraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return mExtraInfo;
	}
}
