package com.talberel.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talberel.service.account.Session;
import com.talberel.service.account.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Base of the job tests: the app runs as on a Chinese device against RecordingServer. The app's
 * singletons live in static fields, which outlive a Robolectric test, so they are dropped after each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public abstract class AppTestBase {

	private static final String[][] SINGLETONS = {
			{ "com.talberel.service.account.Session", "sSession" },
			{ "com.talberel.service.account.UserInfo", "sAccountManager" },
			{ "com.talberel.service.account.AccountManager", "sAccountManager" },
			{ "com.talberel.service.common.AppManager", "sAppManager" },
			{ "com.talberel.service.module.ResourceManager", "sResourceLoad" },
			{ "com.talberel.service.module.im.service.ServiceManager", "sChatManager" },
			{ "com.talberel.service.module.im.service.ConversationManager", "sConversationManger" },
			{ "com.talberel.service.db.MessageHelper", "sDbHelper" },
			{ "com.talberel.service.db.DataHelper", "sDbHelper" } };

	protected RecordingServer server;

	@Before
	public void startServer() throws Exception {
		server = RecordingServer.get();
		server.reset();
	}

	@After
	public void dropSingletons() throws Exception {
		for (String[] s : SINGLETONS) {
			ReflectionHelpers.setStaticField(Class.forName(s[0]), s[1], null);
		}
		ImageLoader.getInstance().destroy();
	}

	/** Logs in as the app does after checkUser and showUserInfo answered. */
	protected static void login(String account) {
		Session.getInstance().setAccount(account);
		Session.getInstance().setToken("token-" + account);
		Session.getInstance().setLogined(true);
		UserInfo.getInstance().setName(account);
	}

	/** Runs the main looper, letting replies from other threads arrive, until done or 5 s pass. */
	protected static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/** Waits for the request to a path ending in name and returns it. */
	protected RecordingServer.Request awaitRequest(String name) throws InterruptedException {
		idleUntil(() -> server.last(name) != null);
		return server.last(name);
	}

	/** Whether a shown view of the activity has exactly this text. */
	protected static boolean shows(Activity activity, String text) {
		return shows(activity.getWindow().getDecorView(), text);
	}

	protected static boolean shows(View view, String text) {
		if (!view.isShown()) {
			return false;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
