/*
 * Stand-in for com.baidu.mapapi.map.BaiduMap of the Baidu map SDK: the map of a MapView. It keeps
 * the centre and zoom, shows each marker added as a clickable view of its icon (a click calls the
 * marker-click listener), the info window's view (a click calls its listener) and a dot at the
 * user's position, and calls the map-click listener for a click on the blank map and the
 * map-loaded callback once the MapView is first laid out. Nothing else is drawn.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class BaiduMap {

	static final float DEFAULT_ZOOM = 12;
	private static final float MIN_ZOOM = 3;
	private static final float MAX_ZOOM = 21;

	final MapView mView;
	/** The centre; the SDK starts on Beijing. */
	LatLng mTarget = new LatLng(39.915, 116.404);
	float mZoom = DEFAULT_ZOOM;

	private final Projection mProjection = new Projection(this);
	private final ArrayList<View> mMarkerViews = new ArrayList<View>();
	private View mInfoView;
	private boolean mMyLocationEnabled;
	private MyLocationData mMyLocationData;
	private View mMyLocationView;

	private OnMarkerClickListener mOnMarkerClickListener;
	private OnMapClickListener mOnMapClickListener;
	private OnMapLoadedCallback mOnMapLoadedCallback;

	BaiduMap(MapView view) {
		mView = view;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.mStatus != null) {
			if (update.mStatus.target != null) {
				mTarget = update.mStatus.target;
			}
			setZoom(update.mStatus.zoom);
		}
		if (update.mTarget != null) {
			mTarget = update.mTarget;
		}
		mView.requestLayout();
	}

	/** The stand-in does not animate: the status is set at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	void zoomBy(float amount) {
		setZoom(mZoom + amount);
		mView.requestLayout();
	}

	private void setZoom(float zoom) {
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	public Projection getProjection() {
		return mProjection;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mOnMapLoadedCallback = callback;
	}

	/** Markers are the only overlays of the stand-in. */
	public Overlay addOverlay(OverlayOptions options) {
		final Marker marker = (Marker) options.newOverlay();
		View view = marker.mIcon.newView(mView.getContext());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnMarkerClickListener != null) {
					mOnMarkerClickListener.onMarkerClick(marker);
				}
			}
		});
		mView.addAnchored(view, wrapContent(), marker.getPosition(), 0);
		mMarkerViews.add(view);
		return marker;
	}

	/** Removes every marker and the info window. */
	public void clear() {
		for (View view : mMarkerViews) {
			mView.removeAnchored(view);
		}
		mMarkerViews.clear();
		hideInfoWindow();
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		mInfoView = window.mBitmap.newView(mView.getContext());
		final InfoWindow.OnInfoWindowClickListener listener = window.mListener;
		if (listener != null) {
			mInfoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onInfoWindowClick();
				}
			});
		}
		mView.addAnchored(mInfoView, wrapContent(), window.mPosition, window.mYOffset);
	}

	public void hideInfoWindow() {
		if (mInfoView != null) {
			mView.removeAnchored(mInfoView);
			mInfoView = null;
		}
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		showMyLocation();
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
		showMyLocation();
	}

	/** A blue dot with a white ring, centred on the user's position. */
	private void showMyLocation() {
		if (mMyLocationView != null) {
			mView.removeAnchored(mMyLocationView);
			mMyLocationView = null;
		}
		if (mMyLocationEnabled && mMyLocationData != null) {
			float density = mView.getResources().getDisplayMetrics().density;
			int size = (int) (14 * density);
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(0xFF2A7DE1);
			dot.setStroke((int) (2 * density), 0xFFFFFFFF);
			mMyLocationView = new View(mView.getContext());
			mMyLocationView.setBackgroundDrawable(dot);
			mView.addAnchored(mMyLocationView, new FrameLayout.LayoutParams(size, size),
					new LatLng(mMyLocationData.latitude, mMyLocationData.longitude), size / 2);
		}
	}

	private static FrameLayout.LayoutParams wrapContent() {
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	void fireMapClick(LatLng position) {
		if (mOnMapClickListener != null) {
			mOnMapClickListener.onMapClick(position);
		}
	}

	void fireMapLoaded() {
		if (mOnMapLoadedCallback != null) {
			mOnMapLoadedCallback.onMapLoaded();
		}
	}

	public interface OnMarkerClickListener {

		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {

		void onMapClick(LatLng position);

		/** Never called by the stand-in: it draws no points of interest. */
		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapLoadedCallback {

		void onMapLoaded();
	}
}
