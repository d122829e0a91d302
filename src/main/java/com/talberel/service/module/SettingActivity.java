/*
 * Settings screen that shows the size of the image loader's disk cache, clears it, and logs out.
 * The size is measured and formatted on a pool thread, then posted to a main-thread handler for
 * display. Clearing runs on a pool thread behind a non-cancelable dialog and then queues a new
 * size measurement. Logging out ends the session and closes the screen; the logout button is shown
 * only if a session was logged in when the screen was created.
 */
package com.talberel.service.module;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.talberel.service.R;
import com.talberel.service.account.Session;
import com.talberel.service.common.AppManager;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.utils.FileUtil;
import com.talberel.service.utils.ThreadPoolManager;
import com.duobgo.ui.dialogs.MaterialDialog;
import com.duobgo.ui.dialogs.Theme;
import com.duobgo.ui.material.views.LayoutRipple;
import com.duobgo.ui.material.widgets.ButtonII;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

//设置界面
public class SettingActivity extends BaseActivity implements View.OnClickListener{

	private LayoutRipple mClear;
	private TextView mCacheInfo;
	private ButtonII mExit;
	/**
	 * Formatted size written by the background task and read by the runnable it posts to the main
	 * thread.
	 */
	protected String mClearContent = "";
	private MaterialDialog mMaterialDialog;
	private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
		setTitle(getString(R.string.accout_txt_setting_title));
        initToolbar();
        mHandler = new Handler(getMainLooper());
        mCacheInfo = (TextView) findViewById(R.id.account_setting_clear_info);
        mClear = (LayoutRipple) findViewById(R.id.account_setting_clear);
        mExit = (ButtonII) findViewById(R.id.account_setting_exit);
        mExit.setOnClickListener(this);
        mClear.setOnClickListener(this);
        init();
    }

	private void init() {
		setClearInfo();
		setExitInfo();
	}

	// 设置退出按钮的显示
	private void setExitInfo() {
		// INVISIBLE keeps the button's space, so the layout does not shift when logged out.
		if (Session.getInstance().isLogined()) {
			mExit.setVisibility(View.VISIBLE);
		}else {
			mExit.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sums the size of the disk cache directory and formats it; any exception is only printed,
	 * leaving the previous text in place.
	 */
	private void setClearInfo() {
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				try {
					File direction = ImageLoader.getInstance().getDiskCache().getDirectory();
					mClearContent=String.valueOf(FileUtil.FormetFileSize(FileUtil.getFileSize(direction)));
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mCacheInfo.setText(mClearContent);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void onItemClick(final View v) {}

	private void ClearCache() {
		// A new dialog is built for every clear.
		mMaterialDialog=new MaterialDialog.Builder(this).content(R.string.clearing).cancelable(false).theme(Theme.LIGHT).progress(true, 0).build();
		mMaterialDialog.show();
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				// setClearInfo queues a separate task, so the dialog may close before the new size
				// appears.
				ImageLoader.getInstance().clearDiskCache();
				setClearInfo();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mMaterialDialog.dismiss();
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_setting_clear:
			ClearCache();
			break;
		case R.id.account_setting_exit:
			quit();
			break;
		default:
			break;
		}
	}

	private void quit() {
		// The session ends before the screen closes.
		Session.getInstance().exit();
		AppManager.getInstance().finishActivity(this);
	}
}
