/*
 * Callback through which a fragment reports a click, passing the clicked View.
 */
package com.talberel.service.common;

import android.view.View;

public interface IFragmentItemClick {
	
	public void onItemClick(View view);
	
}
