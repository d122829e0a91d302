// Stand-in for the com.duobgo.ui widget library's pull-to-refresh base: the support
// SwipeRefreshLayout around a scrolling view, plus a pull-up at the end of the content.
package com.duobgo.ui.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps the view made by {@link #createRefreshableView}, which gets the layout's attributes but not
 * its id (the id stays this view's own). A pull down at the top is taken by SwipeRefreshLayout; an
 * upward drag while the content cannot scroll further down counts as a pull up. Which of the two
 * count comes from the mode: the layout attribute ptrMode (pullFromStart when absent) or setMode.
 */
public abstract class PullToRefreshBase<T extends View> extends SwipeRefreshLayout {

	public enum Mode {
		// In the order of the values of the ptrMode attribute (0 to 3).
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		/**
		 * A pull from whichever end the mode allows.
		 */
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	/** How far the finger has to go up, past the end of the content, to count as a pull up. */
	private final float mPullUpDistance;
	private Mode mMode;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	/** Where the drag was when the content could first not scroll further down; NaN when not there. */
	private float mEndY = Float.NaN;
	private boolean mPulledUp;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(View.NO_ID);
		addView(mRefreshableView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The padding from the layout went to the inner view as well.
		setPadding(0, 0, 0, 0);
		mPullUpDistance = 64 * context.getResources().getDisplayMetrics().density;
		// The attribute lives in the app's R; it is looked up by name so that this code does not use R.
		int ptrMode = getResources().getIdentifier("ptrMode", "attr", context.getPackageName());
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] {ptrMode});
		setMode(Mode.values()[a.getInt(0, Mode.PULL_FROM_START.ordinal())]);
		a.recycle();
	}

	/**
	 * Makes the scrolling view, given the attributes of this view's layout element.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
		// A disabled SwipeRefreshLayout takes no pull down.
		setEnabled(mode == Mode.PULL_FROM_START || mode == Mode.BOTH);
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/**
	 * Ends a running refresh; does nothing when none runs.
	 */
	public void onRefreshComplete() {
		setRefreshing(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean refreshing = isRefreshing();
		boolean handled = super.dispatchTouchEvent(ev);
		if (!refreshing && isRefreshing()) {
			// SwipeRefreshLayout has just started its refresh from a pull down. It is told no
			// listener of its own, so the listener is called here, without waiting for its animation.
			notifyRefresh(true);
			return handled;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mEndY = Float.NaN;
			mPulledUp = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (refreshing || mPulledUp || (mMode != Mode.PULL_FROM_END && mMode != Mode.BOTH)) {
				break;
			}
			if (mRefreshableView.canScrollVertically(1)) {
				mEndY = Float.NaN;
			} else if (Float.isNaN(mEndY)) {
				mEndY = ev.getY();
			} else if (mEndY - ev.getY() > mPullUpDistance) {
				mPulledUp = true;
				// The spinner shows while the next part loads.
				setRefreshing(true);
				notifyRefresh(false);
			}
			break;
		default:
			break;
		}
		return handled;
	}

	private void notifyRefresh(boolean fromStart) {
		if (mOnRefreshListener2 != null) {
			if (fromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		} else if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}
}
