/*
 * Base for the app's activities: each instance registers with AppManager on create, can set up a
 * toolbar whose back arrow and the hardware back key both go to onBackPress, and can swap
 * fragments by tag into one container. onBackPress finishes through AppManager, and onDestroy
 * cancels HTTP requests tagged with the concrete class's simple name. Subclasses must call
 * setContentLayoutID before openFragment and setTitle before initToolbar.
 */
package com.talberel.service.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.talberel.service.R;
import com.talberel.service.account.LoginActivity;
import com.talberel.service.account.Session;

public abstract class BaseActivity extends AppCompatActivity {
	protected Toolbar mToolbar;
	private String mTitle = "";
	protected ActionBar mActionBar;
	private int mContentLayoutID;
	protected String mFragmentOpenState = FragmentFactory.FLAG_FRAGMENT_NONE;
	

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
	}

	/**
	 * Needs a view with id toolbar in the current layout, so it must be called after
	 * setContentView.
	 */
	public void initToolbar() {
		// ToolBar代替ActionBar
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle(mTitle);
		setSupportActionBar(mToolbar);
		mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_grey600_24dp);
		mActionBar = getSupportActionBar();
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});

	}
	public void setToolBarBackgroud(int color)
	{
		mToolbar.setBackgroundColor(color);
	}
	public void setToolBarTitleColor(int color)
	{
		mToolbar.setTitleTextColor(color);
	}
	public void setToolBarTitle(String title)
	{
		mToolbar.setTitle(title);
	}
	public void setToolBarsetNavigationIcon(int drawable)
	{
		mToolbar.setNavigationIcon(drawable);
	}
	
	/**
	 * Separate from onBackPressed; onKeyDown and the toolbar arrow call this one.
	 */
	public void onBackPress() {
		AppManager.getInstance().finishActivity(this);
	}
	
	/**
	 * <p>检查账户</p>
	 * */
	public void checklogin() {
		checklogin(false);
	}
	/**
	 * Opens the login screen only when the session is not logged in; needfinish also closes the
	 * current activity.
	 */
	public void checklogin(boolean needfinish) {
		if (!Session.getInstance().isLogined()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			if (needfinish)
				finish();
		}
	}

	public void setContentLayoutID(int mContentLayoutID) {
		this.mContentLayoutID = mContentLayoutID;
	}
	

	/**
	 * Overloads the framework's CharSequence version and only stores the text that initToolbar
	 * later applies.
	 */
	public void setTitle(String titleContent) {
		this.mTitle = titleContent;
	}
	public void onNetworkFailClick(View view)
	{
		
	}
	
	protected void setFragmentOpenState(String state) {
		this.mFragmentOpenState = state;
	}

	/**
	 * Does nothing if the tag is already open; otherwise it reuses a fragment the manager already
	 * holds under that tag or makes one with FragmentFactory, replaces the container content and
	 * records the tag.
	 */
	public void openFragment(String fragmentTag) {
		if (mFragmentOpenState.equals(fragmentTag))
			return;
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				fragmentTag);
		if (fragment == null) {
			fragment = FragmentFactory.getFragement(fragmentTag);
		}
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(mContentLayoutID, fragment,
				fragmentTag);
		fragmentTransaction.commit();
		setFragmentOpenState(fragmentTag);
	}

	/**
	 * Same as the one-argument form, but a non-null bundle is set on the fragment before the
	 * transaction, whether it was reused or new.
	 */
	public void openFragment(String fragmentTag, Bundle argument) {
		if (mFragmentOpenState.equals(fragmentTag))
			return;
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				fragmentTag);
		if (fragment == null) {
			fragment = FragmentFactory.getFragement(fragmentTag);
		}
		if (argument != null)
			fragment.setArguments(argument);

		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(mContentLayoutID, fragment,
				fragmentTag);
		fragmentTransaction.commit();
		setFragmentOpenState(fragmentTag);
	}

	public void startActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}
	
	/**
	 * Back is always consumed and routed to onBackPress; other keys go to the framework.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret=true;
			onBackPress();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the tag that HttpRequest users build from getClass().getSimpleName().
		HttpRequest.cancelAll(getClass().getSimpleName());
	}
}
