package com.talberel.service.module.maintain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.duobgo.ui.pulltorefresh.PullToRefreshListView;
import com.talberel.service.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Moves between the order screens as a user does; shared by the maintain and LC job tests. */
public final class OrderScreens {

	private OrderScreens() {
	}

	/** One server list row: order R1 "WX001" in this state, repaired in 1.5 days. */
	public static String listOf(int flowStatus) {
		return "{\"status\":1,\"totalPage\":1,\"data\":[{\"id\":\"R1\",\"createTime\":\"2015-06-01 10:20:30\",\"flowStatus\":"
				+ flowStatus + ",\"flowNum\":\"WX001\",\"dealStartTime\":\"2015-06-02 09:00:00\","
				+ "\"dealEndTime\":\"2015-06-03 21:00:00\",\"picPath\":\"\"}]}";
	}

	/** The detail of order R1 in this state, with a reached and an unreached step. */
	public static String detailOf(int status) {
		return "{\"status\":1,\"baseInfo\":{\"id\":\"R1\",\"createTime\":\"2015-06-01 10:20:30\",\"expressName\":\"顺丰\","
				+ "\"expressNo\":\"SF123\",\"address\":\"李四;13800000000;上海市黄浦区;南京路1号\",\"serviceOutlets\":\"上海服务站\","
				+ "\"status\":" + status + ",\"modelType\":\"IPC-1\",\"serialNumber\":\"SN01\",\"productDescription\":\"不开机\","
				+ "\"productLine\":\"17\",\"productLineCnName\":\"摄像机\",\"productLineEnName\":\"Camera\","
				+ "\"mark\":\"维修\",\"reAddress\":\"北京市东城区1号\"},\"fileList\":[],\"detailList\":["
				+ "{\"statusName\":\"已受理\",\"createTime\":\"2015-06-01 10:20:30\",\"productDescription\":\"已收到\",\"status\":1},"
				+ "{\"statusName\":\"维修完成\",\"createTime\":\"\",\"productDescription\":\"\",\"status\":6}]}";
	}

	/** Start, end and the days the finished order shows: rounded down to half days. */
	public static final String[][] DAYS = { { "2015-06-02 09:00:00", "2015-06-03 21:00:00", "1.5" },
			{ "2015-06-02 09:00:00", "2015-06-04 03:00:00", "1.5" }, { "2015-06-02 09:00:00", "2015-06-04 16:12:00", "2.0" },
			{ "2015-06-02 09:00:00", "2015-06-04 08:59:50", "2.0" }, { "2015-06-02 09:00:00", "", "" } };

	/** The list inside a list screen's pull-to-refresh view. */
	public static ListView rows(Activity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** Presses the positive button of the newest dialog. */
	public static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the screen that from just started, with the intent it used. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** The screen that from just started for a result answers with code and data. */
	public static void answer(Activity from, Class<?> type, int code, Intent data) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		shadowOf(from).receiveResult(intent, code, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the result a finished child set back to its parent. */
	public static void back(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	public static String error(Activity screen, int id) {
		CharSequence error = ((TextView) screen.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the item with this text in the newest dialog's list. */
	public static void pick(String text) {
		ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < list.getCount(); i++) {
			if (text.contentEquals((CharSequence) list.getItemAtPosition(i))) {
				list.performItemClick(list.getChildAt(i), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no item " + text);
	}

	/** The view of row position in list, laid out as the list shows it. */
	public static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return row != null ? row : list.getAdapter().getView(position, null, list);
	}

	public static <V extends View> V find(View root, Class<V> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

}
