// Stand-in for the com.duobgo.ui widget library's material CheckBox: the framework's CheckBox.
package com.duobgo.ui.material.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A check box (a CompoundButton): setChecked fires the change listener.
 */
public class CheckBox extends android.widget.CheckBox {

	public CheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
