/*
 * Stand-in for com.baidu.mapapi.map.MapStatus of the Baidu map SDK: the map's zoom level and,
 * when set, its centre.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

	/** The centre, or null to keep the map's centre. */
	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static final class Builder {

		private float mZoom = BaiduMap.DEFAULT_ZOOM;

		public Builder zoom(float zoom) {
			mZoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(null, mZoom);
		}
	}
}
