package com.talberel.service;

import android.app.Application;

import com.talberel.service.account.AccountManager;
import com.talberel.service.account.LoginActivity;
import com.talberel.service.common.RequestManager;
import com.talberel.service.module.ResourceManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * The app's start: the request queue, the image loader (its disk cache also holds the update
 * download), the shared resources, and the auto login when it was ticked. The image cache has a
 * folder of its own, apart from Volley's, because About and Settings show and clear its size.
 */
public class ServiceApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		RequestManager.init(this);
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(StorageUtils.getIndividualCacheDirectory(this))).build());
		ResourceManager.init(this);
		ResourceManager.getInstance().startLoad();
		if (AccountManager.getInstance().getAutoLogin(this)) {
			LoginActivity.postAutoLoginRequest(this);
		}
	}
}
