// Stand-in for the com.duobgo.ui widget library's CirclePageIndicator: one dot per page of a support
// ViewPager, the current page's dot in another colour.
package com.duobgo.ui.viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View {

	private static final int COLOR_PAGE = 0xFFBDBDBD;
	private static final int COLOR_CURRENT = 0xFF3F51B5;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mViewPager;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 4 * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Follows the pager's page changes and its adapter's data changes (the adapter must be set).
	 */
	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		viewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				requestLayout();
				invalidate();
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				invalidate();
			}
		});
		requestLayout();
		invalidate();
	}

	private int getCount() {
		return mViewPager == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot takes a cell of four radii: its diameter and as much space again.
		int width = (int) (getCount() * 4 * mRadius) + getPaddingLeft() + getPaddingRight();
		int height = (int) (4 * mRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		int current = mViewPager.getCurrentItem();
		float cell = 4 * mRadius;
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * cell) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			mPaint.setColor(i == current ? COLOR_CURRENT : COLOR_PAGE);
			canvas.drawCircle(left + i * cell + cell / 2, cy, mRadius, mPaint);
		}
	}
}
