package com.talberel.service.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 应用信息
 */
public class AppInfo {

	/**
	 * The result of the last version check: true when the installed app is the newest.
	 */
	public static boolean isNewVersion = true;

	public static void setNewVersion(boolean newVersion) {
		isNewVersion = newVersion;
	}

	/**
	 * The overseas (English) variant follows the device language: any language but Chinese.
	 */
	public static boolean isForeign() {
		return !"zh".equals(Locale.getDefault().getLanguage());
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static int getVerCode(Context context) {
		int code = 0;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			code = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}

	public static String getVerName(Context context) {
		String name = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			name = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * The device id where Android still gives it. Android 10 and later refuse it to ordinary apps,
	 * so ANDROID_ID stands in then.
	 */
	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = manager.getDeviceId();
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}
}
