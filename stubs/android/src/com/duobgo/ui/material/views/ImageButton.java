// Stand-in for the com.duobgo.ui widget library's material ImageButton: the framework's ImageButton.
package com.duobgo.ui.material.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A clickable image.
 */
public class ImageButton extends android.widget.ImageButton {

	public ImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
