/*
 * Stand-in for com.baidu.mapapi.map.MapStatusUpdate of the Baidu map SDK: a change of the map's
 * status, either a whole MapStatus or a new centre only.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

	final MapStatus mStatus;
	final LatLng mTarget;

	MapStatusUpdate(MapStatus status, LatLng target) {
		mStatus = status;
		mTarget = target;
	}
}
