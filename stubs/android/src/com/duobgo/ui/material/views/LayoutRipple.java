// Stand-in for the com.duobgo.ui widget library's LayoutRipple: a RelativeLayout with the
// framework's ripple as its foreground.
package com.duobgo.ui.material.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A clickable container (children placed by RelativeLayout rules). Clicks, including an XML
 * android:onClick, go through the ordinary View click dispatch; a press shows the theme's
 * selectableItemBackground ripple over the children.
 */
public class LayoutRipple extends RelativeLayout {

	public LayoutRipple(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.selectableItemBackground});
		setForeground(a.getDrawable(0));
		a.recycle();
	}
}
