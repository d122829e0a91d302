/*
 * Stand-in for com.baidu.mapapi.map.MyLocationData of the Baidu map SDK: the user's position
 * that BaiduMap marks with a dot.
 */
package com.baidu.mapapi.map;

/**
 * Builder collects four values; each build copies them into a new, unchangeable instance.
 */
public class MyLocationData {

	public final float accuracy;
	public final float direction;
	public final double latitude;
	public final double longitude;

	MyLocationData(float accuracy, float direction, double latitude, double longitude) {
		this.accuracy = accuracy;
		this.direction = direction;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public static class Builder {

		private float mAccuracy;
		private float mDirection;
		private double mLatitude;
		private double mLongitude;

		public Builder accuracy(float accuracy) {
			mAccuracy = accuracy;
			return this;
		}

		public Builder direction(float direction) {
			mDirection = direction;
			return this;
		}

		public Builder latitude(double latitude) {
			mLatitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			mLongitude = longitude;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(mAccuracy, mDirection, mLatitude, mLongitude);
		}
	}
}
