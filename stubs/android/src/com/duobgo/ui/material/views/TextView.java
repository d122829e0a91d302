// Stand-in for the com.duobgo.ui widget library's material TextView: the framework's TextView.
package com.duobgo.ui.material.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A text label, often given a click listener.
 */
public class TextView extends android.widget.TextView {

	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
