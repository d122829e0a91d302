/*
 * Hosts the door screen: sets the toolbar title, colors and back icon, calls checklogin, then
 * opens the fragment tagged "fragment_door" in the door_content container. Its menu either passes
 * a filter request to that open fragment or starts DoorNewActivity to create a new entry.
 */
package com.talberel.service.module.door;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.talberel.service.R;
import com.talberel.service.common.BaseActivity;

public class DoorActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_door);
		setContentLayoutID(R.id.door_content);
		setTitle(getString(R.string.door_txt_title));
		initToolbar();
		setToolBarBackgroud(getResources().getColor(
				R.color.toobar_backgroud_red));
		setToolBarTitleColor(getResources().getColor(R.color.white));
		setToolBarsetNavigationIcon(R.drawable.ic_arrow_back_white600_24dp);
		checklogin();
		openFragment("fragment_door");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_door, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_filter:
			handlerFilter();
			break;
		case R.id.action_add:
			startAddActivity();
			break;
		}

		return false;
	}

	private void handlerFilter() {
		// Looks up the fragment by the tag recorded as currently open. It is cast to FragmentDoor,
		// so the fragment holding that tag must be one or the cast throws.
		Fragment f = getSupportFragmentManager().findFragmentByTag(
				mFragmentOpenState);
		if (f != null) {
			((FragmentDoor) f).handlerFilter();
		}
	}

	private void startAddActivity() {
		Intent intent = new Intent(this, DoorNewActivity.class);

		startActivity(intent);

	}
}
