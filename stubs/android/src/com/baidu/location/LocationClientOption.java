/*
 * Stand-in for com.baidu.location.LocationClientOption of the Baidu location SDK: the settings
 * LocationClient reads (use GPS, report interval, address wanted).
 */
package com.baidu.location;

public class LocationClientOption {

	boolean mOpenGps;
	int mScanSpan;
	boolean mIsNeedAddress;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	/**
	 * The stand-in has no coordinate conversion: positions are reported as the device's
	 * LocationManager gives them, whatever type is asked for.
	 */
	public void setCoorType(String coorType) {
	}

	/** The interval of the reports in ms; below 1000 the client reports once. */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}
}
