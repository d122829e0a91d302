/*
 * Stand-in for com.baidu.location.BDLocation of the Baidu location SDK: one location fix as
 * LocationClient reports it (position, accuracy radius and address string).
 */
package com.baidu.location;

public class BDLocation {

	private final double mLatitude;
	private final double mLongitude;
	private final float mRadius;
	private final String mAddrStr;

	BDLocation(double latitude, double longitude, float radius, String addrStr) {
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mAddrStr = addrStr;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** The accuracy radius in metres. */
	public float getRadius() {
		return mRadius;
	}

	/** The address of the position, or null when none was asked for or none is known. */
	public String getAddrStr() {
		return mAddrStr;
	}
}
