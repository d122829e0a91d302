/*
 * Stand-in for com.baidu.mapapi.map.BitmapDescriptor of the Baidu map SDK: an image for the map,
 * kept as the drawable resource or the view it was made from.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public final class BitmapDescriptor {

	private int mResId;
	private View mView;

	BitmapDescriptor(int resId, View view) {
		mResId = resId;
		mView = view;
	}

	/** The view that shows this image on the map. */
	View newView(Context context) {
		if (mView != null) {
			return mView;
		}
		ImageView image = new ImageView(context);
		image.setImageResource(mResId);
		return image;
	}

	public void recycle() {
		mResId = 0;
		mView = null;
	}
}
