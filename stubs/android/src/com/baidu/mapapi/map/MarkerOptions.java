/*
 * Stand-in for com.baidu.mapapi.map.MarkerOptions of the Baidu map SDK: the position and icon of
 * a Marker to add.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

	private LatLng mPosition;
	private BitmapDescriptor mIcon;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	/** Markers are drawn in the order they are added, later ones on top. */
	public MarkerOptions zIndex(int zIndex) {
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Marker(mPosition, mIcon);
	}
}
