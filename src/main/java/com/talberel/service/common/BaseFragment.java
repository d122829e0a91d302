package com.talberel.service.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the tab fragments, with the same start helpers as BaseActivity.
 */
public class BaseFragment extends Fragment {

	public void startActivity(Class<?> cls) {
		Intent intent = new Intent(getActivity(), cls);
		startActivity(intent);
	}

	/**
	 * Opens url in WebActivity, titled by the string titleRes.
	 */
	public void startWebActivity(String url, int titleRes) {
		Intent intent = new Intent(getActivity(), WebActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("web_title", getString(titleRes));
		bundle.putString("web_url", url);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
