/*
 * Shows the app's version name, the size of the image loader's disk cache and whether a newer
 * version is known, and lets the user check for updates, clear the cache or call a hotline.
 * onCreate wires three click targets to onClick, which dispatches to updateVersion, ClearCache or
 * dialPhone. Cache measuring and clearing run on ThreadPoolManager threads and post their view
 * changes back through mHandler. Update checks report back through the VersionUpdate callbacks,
 * which set both the label and the shared AppInfo flag.
 */
package com.talberel.service.module;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.talberel.service.R;
import com.talberel.service.account.VersionUpdate;
import com.talberel.service.common.AppInfo;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.utils.FileUtil;
import com.talberel.service.utils.ThreadPoolManager;
import com.duobgo.ui.dialogs.MaterialDialog;
import com.duobgo.ui.dialogs.Theme;
import com.duobgo.ui.material.views.LayoutRipple;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener,
		VersionUpdate.UpdateCallBack {

	/**
	 * Number dialled by dialPhone as a tel: URI.
	 */
	public final static String HOTLINE = "4000000000";
	private TextView mVersion;
	private LayoutRipple mClear;
	private LayoutRipple mUpdate;
	private TextView mUpdateInfo;
	private VersionUpdate mDownload;
	protected String mClearContent = "";
	private Handler mHandler;
	private TextView mCacheInfo;
	private MaterialDialog mMaterialDialog;
	private LayoutRipple mPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitle(getString(R.string.accout_txt_about_title));
		initToolbar();
		
		mVersion = (TextView) findViewById(R.id.about_version);
		// Bound to the main looper so tasks finishing on pool threads can touch views on the UI
		// thread.
		mHandler = new Handler(getMainLooper());
		mCacheInfo = (TextView) findViewById(R.id.account_about_clear_info);
		mClear = (LayoutRipple) findViewById(R.id.account_about_clear);
		mUpdate = (LayoutRipple) findViewById(R.id.account_about_version_update);
		mUpdateInfo = (TextView) findViewById(R.id.about_version_info);
		mPhone = (LayoutRipple) findViewById(R.id.account_about_phone);
		mPhone.setOnClickListener(this);
		mClear.setOnClickListener(this);
		mUpdate.setOnClickListener(this);
		// 设置版本名称
		init();
	}

	private void init() {

		mVersion.setText("V " + AppInfo.getVerName(this));
		setClearInfo();
		// The label shows whatever the static AppInfo flag holds, so no server request is made
		// just to open this screen.
		if (AppInfo.isNewVersion) {
			mUpdateInfo.setText(R.string.update_version_new);
		} else {
			mUpdateInfo.setText(R.string.update_version_old);
		}
	}

	/**
	 * Measures the cache directory on a pool thread, formats the size, then posts the text to
	 * mCacheInfo; if anything throws, the trace is printed and the label keeps its old text.
	 */
	private void setClearInfo() {
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			
			@Override
			public void run() {
				try {
					File direction = ImageLoader.getInstance().getDiskCache()
							.getDirectory();
					mClearContent = String.valueOf(FileUtil
							.FormetFileSize(FileUtil.getFileSize(direction)));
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

	private void ClearCache() {
		// An indeterminate spinner that cannot be cancelled, so it stays up until the background
		// task posts dismiss.
		mMaterialDialog = new MaterialDialog.Builder(this)
				.content(R.string.clearing).cancelable(false).theme(Theme.LIGHT)
				.progress(true, 0).build();
		mMaterialDialog.show();		
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			
			@Override
			public void run() {
				ImageLoader.getInstance().clearDiskCache();
				// Queues a fresh measurement so the label shows the emptied cache; it is a
				// separate task, so the dialog may close before the new size appears.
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
		case R.id.account_about_version_update:
			updateVersion();
			break;
		case R.id.account_about_clear:
			ClearCache();
			break;
		case R.id.account_about_phone:
			dialPhone();
			break;
		default:
			break;
		}
	}

	private void dialPhone() {
		// ACTION_CALL places the call directly instead of opening the dialer, which on Android
		// needs the call-phone permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ HOTLINE));
		startActivity(intent);
	}

	private void updateVersion() {
		// Created on the first tap and reused afterwards.
		if (mDownload == null) {
			mDownload = new VersionUpdate(this);
		}
		mDownload.requestData(true, this);
	}

	@Override
	public void onNewVersion() {
		mUpdateInfo.setText(R.string.update_version_new);
		AppInfo.setNewVersion(true);
	}

	@Override
	public void onOldVersion() {
		mUpdateInfo.setText(R.string.update_version_old);
		AppInfo.setNewVersion(false);
	}
}
