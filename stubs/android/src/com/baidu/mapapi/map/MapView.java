/*
 * Stand-in for com.baidu.mapapi.map.MapView of the Baidu map SDK: a plain view (from a layout)
 * holding a BaiduMap. It draws a blank area with zoom controls; the map's markers, info window
 * and location dot are child views laid out at their positions. A click on the blank area is
 * the map's click.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import com.baidu.mapapi.model.LatLng;

import java.util.HashMap;
import java.util.Map;

public class MapView extends FrameLayout {

	private final BaiduMap mMap;
	private final ZoomControls mZoomControls;
	/** The child views placed at a position, with their vertical offset. */
	private final HashMap<View, Anchor> mAnchors = new HashMap<View, Anchor>();
	private Point mTouch;
	private boolean mLoaded;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFEDE9E0);
		mMap = new BaiduMap(this);
		mZoomControls = new ZoomControls(context);
		mZoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.zoomBy(1);
			}
		});
		mZoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.zoomBy(-1);
			}
		});
		addView(mZoomControls, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Point point = mTouch != null ? mTouch : new Point(getWidth() / 2, getHeight() / 2);
				mMap.fireMapClick(mMap.getProjection().fromScreenLocation(point));
			}
		});
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void showZoomControls(boolean show) {
		mZoomControls.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** Nothing runs in the background, so there is nothing to resume. */
	public void onResume() {
	}

	/** Nothing runs in the background, so there is nothing to pause. */
	public void onPause() {
	}

	public void onDestroy() {
		mMap.clear();
	}

	void addAnchored(View view, LayoutParams params, LatLng position, int yOffset) {
		mAnchors.put(view, new Anchor(position, yOffset));
		addView(view, indexOfChild(mZoomControls), params);
	}

	void removeAnchored(View view) {
		mAnchors.remove(view);
		removeView(view);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mTouch = new Point((int) event.getX(), (int) event.getY());
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Each anchored view is centred horizontally on its position, with its bottom edge yOffset
	 * pixels below it. The first layout with a size is the map's load.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (Map.Entry<View, Anchor> entry : mAnchors.entrySet()) {
			View view = entry.getKey();
			Anchor anchor = entry.getValue();
			Point point = mMap.getProjection().toScreenLocation(anchor.mPosition);
			int width = view.getMeasuredWidth();
			int height = view.getMeasuredHeight();
			int x = point.x - width / 2;
			int y = point.y + anchor.mYOffset - height;
			view.layout(x, y, x + width, y + height);
		}
		if (!mLoaded && getWidth() > 0) {
			mLoaded = true;
			post(new Runnable() {
				@Override
				public void run() {
					mMap.fireMapLoaded();
				}
			});
		}
	}

	private static class Anchor {

		final LatLng mPosition;
		final int mYOffset;

		Anchor(LatLng position, int yOffset) {
			mPosition = position;
			mYOffset = yOffset;
		}
	}
}
