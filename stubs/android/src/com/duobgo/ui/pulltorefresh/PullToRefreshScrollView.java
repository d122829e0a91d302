// Stand-in for the com.duobgo.ui widget library's PullToRefreshScrollView: the pull-to-refresh base
// around a framework ScrollView.
package com.duobgo.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

/**
 * The content is written in the layout as this view's child; after inflation it is moved into
 * the ScrollView (which holds one child).
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	/** The children this view has before the layout's: the refresh spinner and the ScrollView. */
	private final int mOwnChildCount;

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mOwnChildCount = getChildCount();
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context, attrs);
	}

	/**
	 * The layout's children get the ScrollView's kind of layout parameters, margins included.
	 */
	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new FrameLayout.LayoutParams(getContext(), attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		while (getChildCount() > mOwnChildCount) {
			View child = getChildAt(mOwnChildCount);
			removeViewAt(mOwnChildCount);
			getRefreshableView().addView(child);
		}
	}
}
