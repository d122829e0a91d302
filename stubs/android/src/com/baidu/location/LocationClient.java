/*
 * Stand-in for com.baidu.location.LocationClient of the Baidu location SDK. It hands on to
 * Android's LocationManager for the position and to Geocoder for the address string: after
 * start() it reports, on the main thread, the newest last known location of the enabled
 * providers (GPS only when setOpenGps(true)) to the registered listeners, at once and then every
 * scan span until stop(). Nothing is reported while no provider has a location. It also asks
 * those providers for updates so that the device keeps fixing. The address comes from the
 * client's one Geocoder, mGeocoder (a Robolectric run sets its address list through
 * ShadowGeocoder).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final LocationManager mManager;
	private final Geocoder mGeocoder;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	/** The updates only keep the providers fixing; each report reads the last known locations. */
	private final LocationListener mUpdates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable mScan = new Runnable() {
		@Override
		public void run() {
			report();
			if (mStarted && mOption.mScanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.mScanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		Context application = context.getApplicationContext();
		mManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
		mGeocoder = new Geocoder(application);
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		try {
			for (String provider : providers()) {
				mManager.requestLocationUpdates(provider, Math.max(mOption.mScanSpan, 0), 0,
						mUpdates, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// Without the location permission there is no fix; the SDK reports none either.
		}
		mHandler.post(mScan);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mScan);
		mManager.removeUpdates(mUpdates);
	}

	private List<String> providers() {
		List<String> providers = new ArrayList<String>(mManager.getProviders(true));
		if (!mOption.mOpenGps) {
			providers.remove(LocationManager.GPS_PROVIDER);
		}
		return providers;
	}

	private void report() {
		Location newest = null;
		try {
			for (String provider : providers()) {
				Location location = mManager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			}
		} catch (SecurityException e) {
			return;
		}
		if (newest == null) {
			return;
		}
		BDLocation location = new BDLocation(newest.getLatitude(), newest.getLongitude(),
				newest.getAccuracy(), mOption.mIsNeedAddress ? address(newest) : null);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(location);
		}
	}

	/** The address lines of Geocoder's first answer, joined; null when it has none. */
	private String address(Location location) {
		try {
			List<Address> addresses = mGeocoder.getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (addresses == null || addresses.isEmpty()) {
				return null;
			}
			Address address = addresses.get(0);
			StringBuilder text = new StringBuilder();
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				text.append(address.getAddressLine(i));
			}
			return text.length() > 0 ? text.toString() : null;
		} catch (IOException e) {
			return null;
		}
	}
}
