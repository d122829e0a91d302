// Stand-in for the com.duobgo.ui widget library's PullToRefreshGridView: the pull-to-refresh base
// around a framework GridView.
package com.duobgo.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The layout's GridView attributes (numColumns, spacings) reach the inner GridView.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context, attrs);
	}
}
