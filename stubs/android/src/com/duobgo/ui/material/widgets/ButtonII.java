// Stand-in for the com.duobgo.ui widget library's ButtonII: the framework's Button.
package com.duobgo.ui.material.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button; its pressed feedback is the framework button's own.
 */
public class ButtonII extends Button {

	public ButtonII(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
