// Stand-in for the com.duobgo.ui widget library's RippleManager: its one static helper.
package com.duobgo.ui.material.views;

import android.view.View;

public final class RippleManager {

	private RippleManager() {
	}

	/**
	 * Ends the pressed state and any ripple still running on the view and its children.
	 */
	public static void cancelRipple(View view) {
		view.setPressed(false);
		view.jumpDrawablesToCurrentState();
	}
}
