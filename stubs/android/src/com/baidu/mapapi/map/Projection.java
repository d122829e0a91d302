/*
 * Stand-in for com.baidu.mapapi.map.Projection of the Baidu map SDK: converts between positions
 * and pixels of the MapView. The stand-in's map is a plain (equirectangular) grid around the
 * map's centre, 256 * 2^zoom pixels for 360 degrees.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

	private final BaiduMap mMap;

	Projection(BaiduMap map) {
		mMap = map;
	}

	/** Pixels per degree at the map's zoom. */
	private double scale() {
		return 256 * Math.pow(2, mMap.mZoom) / 360;
	}

	public Point toScreenLocation(LatLng position) {
		double x = mMap.mView.getWidth() / 2.0
				+ (position.longitude - mMap.mTarget.longitude) * scale();
		double y = mMap.mView.getHeight() / 2.0
				- (position.latitude - mMap.mTarget.latitude) * scale();
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point point) {
		double longitude = mMap.mTarget.longitude
				+ (point.x - mMap.mView.getWidth() / 2.0) / scale();
		double latitude = mMap.mTarget.latitude
				- (point.y - mMap.mView.getHeight() / 2.0) / scale();
		return new LatLng(latitude, longitude);
	}
}
