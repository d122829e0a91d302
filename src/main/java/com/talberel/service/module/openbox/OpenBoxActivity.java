/*
 * Hosts FragmentOpenBox under a red toolbar after a login check, and passes menu actions and
 * results to it. The filter item opens the fragment's status dialog. The add item starts
 * OpenBoxNewActivity for a result with FragmentOpenBox.REQUEST_CODE, and that result is forwarded
 * to the fragment.
 */
package com.talberel.service.module.openbox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.talberel.service.R;
import com.talberel.service.common.BaseActivity;

public class OpenBoxActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_openbox);
		setContentLayoutID(R.id.openbox_content);
		setTitle(this.getString(R.string.unhealthy_txt_title));
		this.initToolbar();
		checklogin();
		setToolBarBackgroud(getResources().getColor(
				R.color.toobar_backgroud_red));
		setToolBarTitleColor(getResources().getColor(R.color.white));
		setToolBarsetNavigationIcon(R.drawable.ic_arrow_back_white600_24dp);
		openFragment("fragment_openbox");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_openbox, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case R.id.action_filter:
			handlerFilter();
			break;
		case R.id.action_add:
			startAddActivity();
			break;

		default:
			break;
		}
		return false;
	}

	private void handlerFilter() {
		// The fragment is found by the tag held in mFragmentOpenState; if it is absent, the filter
		// action does nothing.
		Fragment fragment = OpenBoxActivity.this.getSupportFragmentManager()
				.findFragmentByTag(mFragmentOpenState);
		if (fragment != null) {
			((FragmentOpenBox) fragment).handlerFilter();
		}
	}

	private void startAddActivity() {
		Intent intent = new Intent(this, OpenBoxNewActivity.class);
		startActivityForResult(intent, FragmentOpenBox.REQUEST_CODE);
	}

	/**
	 * Results of requests started by this activity arrive here, not in the fragment, so they are
	 * passed on by hand.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Fragment fragment = OpenBoxActivity.this.getSupportFragmentManager()
				.findFragmentByTag(mFragmentOpenState);
		if (fragment != null) {
			((FragmentOpenBox) fragment).onActivityResult(requestCode,
					resultCode, data);
		}
	}
}
