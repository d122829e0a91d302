// Stand-in for the com.duobgo.ui widget library: the text alignment that MaterialDialog.Builder takes.
package com.duobgo.ui.dialogs;

/**
 * Centred text is the only alignment the app asks for; without a call the framework's alignment stays.
 */
public enum GravityEnum {
	CENTER
}
