package com.talberel.service.common;

import android.app.Activity;

import java.util.Stack;

/**
 * 管理Activity栈: every BaseActivity is added on create; finishActivity closes one, exit closes all.
 */
public class AppManager {

	private static AppManager sAppManager;
	private Stack<Activity> mActivityStack = new Stack<Activity>();

	public static synchronized AppManager getInstance() {
		if (sAppManager == null) {
			sAppManager = new AppManager();
		}
		return sAppManager;
	}

	public void addActivity(Activity activity) {
		mActivityStack.add(activity);
	}

	public void finishActivity(Activity activity) {
		mActivityStack.remove(activity);
		activity.finish();
	}

	/**
	 * Finishes every activity still on the stack, which leaves the app.
	 */
	public void exit() {
		for (Activity activity : mActivityStack) {
			activity.finish();
		}
		mActivityStack.clear();
	}
}
