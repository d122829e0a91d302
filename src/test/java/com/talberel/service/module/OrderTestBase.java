package com.talberel.service.module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talberel.service.AppTestBase;
import com.talberel.service.RecordingServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** Helpers of the order screens' tests: dialogs, started screens, results, pictures. */
public abstract class OrderTestBase extends AppTestBase {

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list of the dialog on top. */
	protected static ListView dialogList() {
		return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
	}

	/** Taps an item of the list dialog on top, as the user does. */
	protected static void pick(int index) {
		ListView list = dialogList();
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
		idle();
	}

	/** The server's product lines: L1 监控 and L2 门禁. */
	protected void replyProductLines() {
		server.reply("action_ServiceCenter_productLineList.action", "{\"status\":1,\"data\":[{\"id\":\"L1\",\"lineName\":"
				+ "\"监控\",\"lineNameEn\":\"CCTV\"},{\"id\":\"L2\",\"lineName\":\"门禁\",\"lineNameEn\":\"Access\"}]}");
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

	/** Opens the screen that from has just started (for a result or not), as Android would. */
	protected static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Hands the finished child's result back to from, for the intent from started. */
	protected static void giveResult(Activity from, Intent started, Activity child) {
		shadowOf(from).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** Answers the picture picker that from has started with these new picture files. */
	protected static ArrayList<String> pickPictures(Activity from, String... names) throws Exception {
		Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals("com.talberel.service.common.pic.PicSelActivity", started.getComponent().getClassName());
		ArrayList<String> paths = new ArrayList<String>();
		for (String name : names) {
			File file = new File(from.getFilesDir(), name);
			BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
			image.setRGB(1, 1, name.hashCode() & 0xFFFFFF);
			ImageIO.write(image, "png", file);
			paths.add(file.getPath());
		}
		shadowOf(from).receiveResult(started, 202, new Intent().putStringArrayListExtra("RESULT_PICS_ARRAY", paths));
		idle();
		return paths;
	}

	/** Does what the user does and waits for the new request to a path ending in name. */
	protected RecordingServer.Request sends(String name, Runnable action) throws InterruptedException {
		int before = server.requests(name).size();
		action.run();
		idleUntil(() -> server.requests(name).size() > before);
		return server.requests(name).size() > before ? server.last(name) : null;
	}

	/** A row of a list as the list's adapter makes it. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String error(Activity activity, int id) {
		CharSequence error = ((TextView) activity.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	protected static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
