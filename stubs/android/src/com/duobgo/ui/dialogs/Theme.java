// Stand-in for the com.duobgo.ui widget library: the dialog theme that MaterialDialog.Builder takes.
package com.duobgo.ui.dialogs;

/**
 * The light theme is the only one the app asks for; it is also what a dialog gets without a call.
 */
public enum Theme {
	LIGHT
}
