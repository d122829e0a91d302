// Stand-in for the com.duobgo.ui widget library's MarqueeTextView: a one-line TextView whose text
// scrolls by the framework's marquee.
package com.duobgo.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
		// The framework runs the marquee of a selected view without it needing the focus.
		setSelected(true);
	}
}
