// Stand-in for the com.duobgo.ui widget library's MaterialEditText: the framework's EditText.
package com.duobgo.ui.materialedittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An input field; the app uses only what EditText has (text, error, focus, text watchers).
 */
public class MaterialEditText extends EditText {

	public MaterialEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
