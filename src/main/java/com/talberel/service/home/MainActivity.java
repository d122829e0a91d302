/*
 * Hosts the bottom-menu screen: each of the four menu buttons opens a fragment by tag through the
 * base class, after which all four buttons are reset and the matching icon and label highlighted.
 * Item clicks from the open fragment's views are forwarded to that fragment. The back key needs
 * two presses within two seconds to exit. A version check started in onCreate reports back through
 * the two update callbacks, which store the result in AppInfo.
 */
package com.talberel.service.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talberel.service.R;
import com.talberel.service.account.VersionUpdate;
import com.talberel.service.common.AppInfo;
import com.talberel.service.common.AppManager;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.common.FragmentFactory;
import com.talberel.service.common.IFragmentItemClick;

public class MainActivity extends BaseActivity implements VersionUpdate.UpdateCallBack
{
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime;
	private TextView mToolbarTitle;
	private LinearLayout mToolbarLayout;

	// 菜单四个按钮控件
	private ImageView mMenuHomeImage;
	private TextView mMenuHomeText;
	private ImageView mMenuServiceImage;
	private TextView mMenuServiceText;
	private ImageView mMenuStoreImage;
	private TextView mMenuStoreText;
	private ImageView mMenuMyImage;
	private TextView mMenuMyText;

	private VersionUpdate mDownload;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Set before the first openFragment call below.
		setContentLayoutID(R.id.home_content);

		// view init
		initView();

		// 升级检测
		mDownload = new VersionUpdate(MainActivity.this);
		// This activity is passed as the callback, so onNewVersion or onOldVersion records the
		// outcome.
		mDownload.requestData(false, this);

		// 默认主页打开首页
		openFragment(FragmentFactory.FLAG_FRAGMENT_HOME);
		mMenuHomeImage.setImageResource(R.drawable.menu_home_sel);
		mMenuHomeText.setTextColor(getResources().getColor(R.color.menu_item_sel));
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	/**
	 * Must run before any menu or toolbar method here, since they all use these fields.
	 */
	private void initView()
	{
		mToolbarTitle = (TextView) findViewById(R.id.actionbar);
		mToolbarLayout = (LinearLayout) findViewById(R.id.toolbar_layout);

		mMenuHomeImage = (ImageView) findViewById(R.id.menu_item_home_imageview);
		mMenuHomeText = (TextView) findViewById(R.id.menu_item_home_textview);
		mMenuServiceImage = (ImageView) findViewById(R.id.menu_item_service_imagview);
		mMenuServiceText = (TextView) findViewById(R.id.menu_item_service_textview);
		mMenuStoreImage = (ImageView) findViewById(R.id.menu_item_store_imagview);
		mMenuStoreText = (TextView) findViewById(R.id.menu_item_store_textview);
		mMenuMyImage = (ImageView) findViewById(R.id.menu_item_my_imagview);
		mMenuMyText = (TextView) findViewById(R.id.menu_item_my_textview);
	}

	/**
	 * Puts the title on the custom toolbar text view instead of the default activity title.
	 */
	@Override
	public void setTitle(int resId)
	{
		mToolbarTitle.setText(resId);
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE for the whole toolbar
	 * layout.
	 */
	public void setActionBarVisible(int visible)
	{
		mToolbarLayout.setVisibility(visible);
	}

	/**
	 * Resets all four menu icons and labels to their normal look, so openFragment can then
	 * highlight the selected one.
	 */
	private void clearStatus()
	{
		mMenuHomeImage.setImageResource(R.drawable.menu_home_nor);
		mMenuServiceImage.setImageResource(R.drawable.menu_sevice_nor);
		mMenuStoreImage.setImageResource(R.drawable.menu_shopping_nor);
		mMenuMyImage.setImageResource(R.drawable.menu_mine_nor);

		mMenuHomeText.setTextColor(getResources().getColor(R.color.menu_item_normal));
		mMenuServiceText.setTextColor(getResources().getColor(R.color.menu_item_normal));
		mMenuStoreText.setTextColor(getResources().getColor(R.color.menu_item_normal));
		mMenuMyText.setTextColor(getResources().getColor(R.color.menu_item_normal));
	}

	@Override
	public void openFragment(String fragmentTag)
	{
		super.openFragment(fragmentTag);
		// The highlight is chosen from mFragmentOpenState as it stands after the base call, not
		// from fragmentTag directly.
		clearStatus();

		if (mFragmentOpenState.equals(FragmentFactory.FLAG_FRAGMENT_HOME))
		{
			mMenuHomeImage.setImageResource(R.drawable.menu_home_sel);
			mMenuHomeText.setTextColor(getResources().getColor(R.color.menu_item_sel));
		}
		else if (mFragmentOpenState.equals(FragmentFactory.FLAG_FRAGMENT_SERVICE))
		{
			mMenuServiceImage.setImageResource(R.drawable.menu_sevice_sel);
			mMenuServiceText.setTextColor(getResources().getColor(R.color.menu_item_sel));
		}

		if (mFragmentOpenState.equals(FragmentFactory.FLAG_FRAGMENT_STORE))
		{
			mMenuStoreImage.setImageResource(R.drawable.menu_shopping_sel);
			mMenuStoreText.setTextColor(getResources().getColor(R.color.menu_item_sel));
		}

		if (mFragmentOpenState.equals(FragmentFactory.FLAG_FRAGMENT_MINE))
		{
			mMenuMyImage.setImageResource(R.drawable.menu_mine_sel);
			mMenuMyText.setTextColor(getResources().getColor(R.color.menu_item_sel));
		}
	}

	/**
	 * Click handler for the four menu views; any other view id does nothing.
	 */
	public void onMenuClick(View view)
	{
		switch (view.getId())
		{
		case R.id.menu_item_home:
			openFragment(FragmentFactory.FLAG_FRAGMENT_HOME);
			break;
		case R.id.menu_item_service:
			openFragment(FragmentFactory.FLAG_FRAGMENT_SERVICE);
			break;
		case R.id.menu_item_store:
			openFragment(FragmentFactory.FLAG_FRAGMENT_STORE);
			break;
		case R.id.menu_item_my:
			openFragment(FragmentFactory.FLAG_FRAGMENT_MINE);
			break;
		default:
			break;
		}
	}

	/**
	 * <p>Fragment 控件点击事件回调<p>
	 * @param view
	 */
	public void onItemClick(View view)
	{
		// Looks up the fragment by the current tab's tag; it must implement IFragmentItemClick or
		// the cast throws ClassCastException, and if no fragment has that tag the click is
		// dropped.
		Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(mFragmentOpenState);
		if (fragment != null)
		{
			IFragmentItemClick fragmentClick = (IFragmentItemClick) fragment;
			fragmentClick.onItemClick(view);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Example: a press at 10000 ms after one at 9000 ms is 1000 apart, so the app exits; a
			// press at 12500 ms is 3500 apart, so the toast shows again and the timer restarts.
			if ((System.currentTimeMillis() - mExitTime) > 2000)
			{
				Toast.makeText(this, R.string.home_txt_exit, Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			}
			else
			{
				AppManager.getInstance().exit();
			}
			// The back key is consumed in both branches, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * <p>回调版本检测，更新版本检测标志<p>
	 */
	@Override
	public void onNewVersion()
	{
		// Records the check result in AppInfo rather than in this activity.
		AppInfo.setNewVersion(true);
	}

	@Override
	public void onOldVersion()
	{
		AppInfo.setNewVersion(false);
	}
}
