package com.talberel.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.duobgo.ui.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talberel.service.account.Session;
import com.talberel.service.account.UserInfo;
import com.talberel.service.common.AppInfo;
import com.talberel.service.common.pic.PicSelActivity;
import com.talberel.service.qrscan.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Base of the job tests: the app runs as on a Chinese device against RecordingServer. The app's
 * singletons live in static fields, which outlive a Robolectric test, so they are dropped after each.
 * Below them, the helpers the tests share: screens, dialogs, lists, gestures, pictures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public abstract class AppTestBase {

	private static final String[][] SINGLETONS = {
			{ "com.talberel.service.account.Session", "sSession" },
			{ "com.talberel.service.account.UserInfo", "sUserInfo" },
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
		AppInfo.setNewVersion(true); // the app's start value, which an update check changes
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

	/** Runs what the main looper has due now. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the request to a path ending in name and returns it. */
	protected RecordingServer.Request awaitRequest(String name) throws InterruptedException {
		idleUntil(() -> server.last(name) != null);
		return server.last(name);
	}

	/** Does what the user does and waits for the new request to a path ending in name; null if none comes. */
	protected RecordingServer.Request sends(String name, Runnable action) throws InterruptedException {
		int before = server.requests(name).size();
		action.run();
		idleUntil(() -> server.requests(name).size() > before);
		return server.requests(name).size() > before ? server.last(name) : null;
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

	// ---- screens

	/** Opens the screen that from has just started (for a result or not), asserted to be type, as Android would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** The screen that from has just started for a result, asserted to be type, answers with code and data. */
	protected static Intent answer(Activity from, Class<?> type, int code, Intent data) {
		Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), started.getComponent().getClassName());
		shadowOf(from).receiveResult(started, code, data);
		idle();
		return started;
	}

	/** Hands the result a finished child set back to the parent that started it. */
	protected static void giveResult(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** Taps the scan button of from; the scanner reads code. */
	protected static void scan(Activity from, int button, String code) {
		click(from, button);
		answer(from, CaptureActivity.class, Activity.RESULT_OK, new Intent().putExtra("capture_data", code));
	}

	/** Answers the picture picker that from has started with these new picture files (small PNGs). */
	protected static ArrayList<String> pickPictures(Activity from, String... names) throws Exception {
		ArrayList<String> paths = new ArrayList<String>();
		for (String name : names) {
			File file = new File(from.getFilesDir(), name);
			BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
			image.setRGB(1, 1, name.hashCode() & 0xFFFFFF);
			ImageIO.write(image, "png", file);
			paths.add(file.getPath());
		}
		answer(from, PicSelActivity.class, 202, new Intent().putStringArrayListExtra("RESULT_PICS_ARRAY", paths));
		return paths;
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String error(Activity activity, int id) {
		CharSequence error = ((TextView) activity.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	/** The first view of this type in the tree below view, or null. */
	protected static <T extends View> T find(View view, Class<T> type) {
		return find(view, type, found -> true);
	}

	/** The first view of this type in the tree below view that meets the condition, or null. */
	protected static <T extends View> T find(View view, Class<T> type, Predicate<T> condition) {
		if (type.isInstance(view) && condition.test(type.cast(view))) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, condition);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// ---- dialogs

	/** The list of the dialog on top. */
	protected static ListView dialogList() {
		return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
	}

	/** The texts of the list dialog on top. */
	protected static ArrayList<String> dialogItems() {
		ArrayList<String> items = new ArrayList<String>();
		ListView list = dialogList();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			items.add(list.getAdapter().getItem(i).toString());
		}
		return items;
	}

	/** Taps an item of the list dialog on top, as the user does. */
	protected static void pick(int index) {
		ListView list = dialogList();
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
		idle();
	}

	/** Taps the item with this text in the list dialog on top. */
	protected static void pick(String text) {
		int index = dialogItems().indexOf(text);
		if (index < 0) {
			throw new AssertionError("no item " + text);
		}
		pick(index);
	}

	/** Presses a button (DialogInterface.BUTTON_POSITIVE ...) of the dialog on top, once it is shown. */
	protected static void clickDialogButton(int which) {
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	// ---- lists and gestures

	/** The list inside the screen's pull-to-refresh list. */
	protected static ListView rows(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** The view of row position in list: the shown one once laid out, else the one its adapter makes. */
	protected static View row(AbsListView list, int position) {
		idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return row != null ? row : list.getAdapter().getView(position, null, list);
	}

	/** The shown row of the screen's pull-to-refresh list that holds the text. */
	protected static View row(Activity activity, String text) {
		ListView list = rows(activity);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** A finger drags over the middle of the view from one height to another, in small steps. */
	protected static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		int steps = 30;
		for (int i = 0; i <= steps + 1; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i <= steps ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			MotionEvent event = MotionEvent.obtain(t, t + i * 10, action, x, fromY + (toY - fromY) * Math.min(i, steps) / steps, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		idle();
	}

	/** An upward drag past the end of a pull-to-refresh view: the stand-in's "load more". */
	protected static void pullUp(View view) {
		drag(view, view.getHeight() - 10, view.getHeight() - 410);
	}
}
