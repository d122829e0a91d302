/*
 * Runs the service screens end to end against the recording test server: rating each kind of
 * finished service, resetting a PK code from a scan, the service-station list with distance
 * sorting, province filter and map popup, hot problems, warranty queries and requests, and install
 * videos. Each test first registers replies by action name, then drives the activities and checks
 * both the parameters the app sent and what the screens show. Private helpers start screens, read
 * shown list rows, and fake the GPS fix and the geocoded address that the station screen's
 * location client reports every 3 s. The rating test temporarily rewrites static chat-link fields
 * and restores them in a finally block.
 */
package com.talberel.service.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.duobgo.ui.dialogs.MaterialDialog;
import com.duobgo.ui.pulltorefresh.PullToRefreshBase;
import com.talberel.service.AppTestBase;
import com.talberel.service.R;
import com.talberel.service.RecordingServer;
import com.talberel.service.common.Urls;
import com.talberel.service.common.WebActivity;
import com.talberel.service.home.MainActivity;
import com.talberel.service.module.im.service.ConversationManager;
import com.talberel.service.qrscan.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class ServiceJobsTest extends AppTestBase {

	@Test
	public void j13_rateService_commentRequired_eachTypeSendsToItsAddress() throws Exception {
		login("zhang");
		// the chat server's address, which the app learns from action_Im_addressList
		String[] im = { Urls.Link.IM_WEB_SOCKET, Urls.Link.IM_WEB_SOCKET_PORT };
		// Points the chat link at the local test server so the chat rating request lands there;
		// setImLink is called after both fields change so the link built from them follows.
		Urls.Link.IM_WEB_SOCKET = "127.0.0.1";
		Urls.Link.IM_WEB_SOCKET_PORT = String.valueOf(server.port);
		Urls.Link.setImLink();
		// The chat rating takes its receiver from conversation c9, which is why "agent3" appears
		// in the chat case's check.
		ConversationManager.getInstance().getConversation("c9").setToChatUserName("agent3");
		// type, id, address, reply, toast, closes
		String[][] cases = { { "openbox", "OB7", "action_KxService_saveComment.action", "ok", "评价成功", "y" },
				{ "door", "D7", "action_OnSiteService_saveComment.action", "{\"status\":1}", "评价成功", "y" },
				{ "maintain", "M7", "action_RepairService_saveComment.action", "fail", "评价失败", "" },
				{ "chat", "c9", "rt_evaluateService.action", "{\"status\":0}", "评价失败", "" } };
		// The static link fields outlive this test, so they are put back even when a case fails.
		try {
			for (String[] c : cases) {
				// All four cases share one server; each rate call registers its own reply before
				// opening its screen.
				rate(c);
			}
		} finally {
			Urls.Link.IM_WEB_SOCKET = im[0];
			Urls.Link.IM_WEB_SOCKET_PORT = im[1];
			Urls.Link.setImLink();
		}
	}

	/** Rates one finished service of a type; the openbox case also makes the harmless mistake and picks 4 stars. */
	private void rate(String[] c) throws Exception {
		server.reply(c[2], c[3]);
		// Clears earlier toasts, so the toast checked at the end belongs to this case.
		ShadowToast.reset();
		EvaluateActivity rate = start(EvaluateActivity.class,
				new Intent().putExtra("type", c[0]).putExtra("id", c[1]));
		// The chat type shows a different title from the three order types.
		assertTrue(shows(rate, c[0].equals("chat") ? "评价" : "服务评价"));
		EditText comment = rate.findViewById(R.id.evaluate_content);
		if (c[0].equals("openbox")) {
			// Submitting with an empty comment only sets the field error; the rating request is
			// checked later, after the comment is typed.
			rate.findViewById(R.id.evaluate_submit).performClick();
			assertEquals("请输入评价内容", comment.getError().toString());
			((RatingBar) rate.findViewById(R.id.evaluate_rank)).setRating(4);
			// Setting 4 stars changes the shown label, proving the bar drives the text.
			assertTrue(shows(rate, "满意"));
		}
		comment.setText("很及时");
		rate.findViewById(R.id.evaluate_submit).performClick();
		RecordingServer.Request r = awaitRequest(c[2]);
		// Without touching the bar the rating sent is 5; only the openbox case changed it to 4.
		assertEquals(c[0].equals("openbox") ? "4" : "5", r.get("evalutionvalue"));
		assertEquals("很及时", r.get("evalutiondes"));
		if (c[0].equals("chat")) {
			// Chat ratings use their own parameter names and send the account and chat receiver
			// instead of a token and order id.
			assertEquals("zhang agent3 5 很及时", r.get("account") + " " + r.get("receiver") + " "
					+ r.get("evaluateValue") + " " + r.get("evaluateContent"));
		} else {
			assertEquals("zhang token-zhang " + c[1], r.get("username") + " " + r.get("token") + " " + r.get("id"));
		}
		// Success is decided per reply: "ok" and {"status":1} both give 评价成功, while "fail" and
		// {"status":0} give 评价失败.
		assertTrue(idleUntil(() -> c[4].equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
		// A "y" in the last column means the screen closes after success; an empty one means it
		// stays open.
		assertEquals(!c[5].isEmpty(), rate.isFinishing());
	}

	@Test
	public void j14_resetPkFromMine_scannedCodeResetsAndShowsCode() throws Exception {
		login("zhang");
		server.reply("action_ResetPkPwd_reset.action", "{\"status\":\"1\",\"data\":\"735108\"}");
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.menu_item_my);
		main.findViewById(R.id.account_pk).performClick();
		FindPk findPk = next(main, FindPk.class);
		findPk.findViewById(R.id.scan).performClick();
		// The reset screen starts the scanner for a result, not as a plain activity.
		Intent scan = shadowOf(findPk).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// A result without "capture_data" only gives the retry toast.
		shadowOf(findPk).receiveResult(scan, Activity.RESULT_OK, new Intent());
		assertEquals("扫描失败请重试", ShadowToast.getTextOfLatestToast());
		// The scanned text is sent as resetCode along with the logged-in user's name and token.
		shadowOf(findPk).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("capture_data", "PK-QR-42"));
		RecordingServer.Request reset = awaitRequest("action_ResetPkPwd_reset.action");
		assertEquals("PK-QR-42 zhang token-zhang", reset.get("resetCode") + " " + reset.get("username") + " " + reset.get("token"));
		// A successful reset closes this screen and opens the success screen, which shows the code
		// from the reply's data field.
		assertTrue(idleUntil(findPk::isFinishing));
		FindPkSuccess success = next(findPk, FindPkSuccess.class);
		assertTrue(shows(success, "您的重置码为：735108"));
	}

	@Test
	public void j15_stations_nearestFirst_provinceFilter_mapPopup_pickForRepair() throws Exception {
		server.reply("action_ServiceCenter_serviceStationList.action", STATIONS);
		// The fix is in Shenzhen, near the Shenzhen station.
		locateAt(22.54, 114.06);
		NetworkActivity stations = start(NetworkActivity.class, null);
		// Before any geocoded report arrives, the list keeps the server's order.
		assertTrue(idleUntil(() -> titles(stations).equals("北京服务站 广州服务站 深圳服务站")));
		assertEquals("1", server.last("action_ServiceCenter_serviceStationList.action").get("domestic"));
		// Once the address report comes, the address is shown and the list is re-sorted, nearest
		// first.
		fixWithAddress(stations, "广东省深圳市福田区");
		assertTrue(shows(stations, "广东省深圳市福田区"));
		assertEquals("深圳服务站 广州服务站 北京服务站", titles(stations));
		// The status field holds the distance in metres: the Shenzhen station, about 0.01° away,
		// gives roughly 1500 and falls inside 500–3000, while Beijing falls between 1,800,000 and
		// 2,000,000.
		double near = Double.parseDouble(text(row(stations, R.id.pull_refresh_list, 0), R.id.network_item_status));
		double far = Double.parseDouble(text(row(stations, R.id.pull_refresh_list, 2), R.id.network_item_status));
		assertTrue(near > 500 && near < 3000 && far > 1800000 && far < 2000000);
		stations.findViewById(R.id.maintain_filter).performClick();
		pick("北京");
		assertTrue(idleUntil(() -> titles(stations).equals("北京服务站")));
		// Clicking a row opens the map popup for that station.
		row(stations, R.id.pull_refresh_list, 0).findViewById(R.id.network_item_layout).performClick();
		assertTrue(idleUntil(() -> shows(stations.findViewById(R.id.map_marker_info), "北京服务站")));
		ViewGroup map = stations.findViewById(R.id.bmapView);
		ArrayList<View> markers = new ArrayList<View>();
		// Markers are counted as ImageView children of the map view; all three stations keep a
		// marker although the list is filtered to one.
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i) instanceof ImageView) {
				markers.add(map.getChildAt(i));
			}
		}
		assertEquals(3, markers.size());
		// The third marker belongs to the Shenzhen station, the third in the server's data, so
		// markers follow the data order, not the sorted list.
		markers.get(2).performClick();
		assertTrue(shows(stations.findViewById(R.id.map_marker_info), "深圳服务站"));

		// In selection mode a row click hands the station back and closes the screen instead of
		// showing the map.
		NetworkActivity pick = start(NetworkActivity.class, new Intent().putExtra("network_data_select", true));
		assertTrue(idleUntil(() -> titles(pick).equals("北京服务站 广州服务站 深圳服务站")));
		// No geocoded report has come to this screen yet, so row 1 is still Guangzhou in the
		// server's order.
		row(pick, R.id.pull_refresh_list, 1).findViewById(R.id.network_item_layout).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals("广州服务站", ((NetworkItem) shadowOf(pick).getResultIntent().getSerializableExtra("network_item_data")).getTitle());
		assertTrue(pick.isFinishing());
	}

	/** Sorting by distance runs once per data set: a fix before the list, a filtered list and "all" are each sorted on the next fix. */
	@Test
	public void j15_stationSortFollowsEachDataSet() throws Exception {
		// The latch holds back the station-list reply, so the location fix and its address reach
		// the screen before any data.
		CountDownLatch fixed = new CountDownLatch(1);
		server.reply("action_ServiceCenter_serviceStationList.action", r -> {
			try {
				fixed.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			return STATIONS;
		});
		locateAt(23.0, 113.1);
		NetworkActivity stations = start(NetworkActivity.class, null);
		fixWithAddress(stations, "广东省佛山市");
		assertTrue(shows(stations, "广东省佛山市"));
		fixed.countDown();
		// Data arriving after the fix is first shown unsorted.
		assertTrue(idleUntil(() -> titles(stations).equals("北京服务站 广州服务站 深圳服务站")));
		// The next 3 s report sorts it: from Foshan (23.0, 113.1), Guangzhou is about 0.2° away,
		// Shenzhen about 1.5° away and Beijing far off.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("广州服务站 深圳服务站 北京服务站", titles(stations));
		stations.findViewById(R.id.maintain_filter).performClick();
		pick("广东");
		// The Guangdong filter keeps two stations, still in the order they were last sorted into.
		assertTrue(idleUntil(() -> titles(stations).equals("广州服务站 深圳服务站")));
		stations.findViewById(R.id.maintain_filter).performClick();
		pick("全部");
		// Choosing 全部 brings back the server's order, and only the following report sorts the
		// whole set again.
		assertTrue(idleUntil(() -> titles(stations).equals("北京服务站 广州服务站 深圳服务站")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("广州服务站 深圳服务站 北京服务站", titles(stations));
	}

	/**
	 * Three stations, north to south in server order; two share a province so the province filter
	 * can keep more than one row.
	 */
	private static final String STATIONS = "{\"status\":1,\"data\":[" + station("北京服务站", "北京市", "39.90", "116.40") + ","
			+ station("广州服务站", "广东省", "23.13", "113.26") + "," + station("深圳服务站", "广东省", "22.55", "114.07") + "]}";

	private static String station(String name, String province, String lat, String lon) {
		// Each address is the station name plus 路1号, and the city is empty; coordinates are sent
		// as strings.
		return "{\"depart\":\"" + name + "\",\"province\":\"" + province + "\",\"city\":\"\",\"address\":\"" + name
				+ "路1号\",\"telephone\":\"0755-1\",\"contact\":\"李工\",\"latitude\":\"" + lat + "\",\"longitude\":\"" + lon + "\"}";
	}

	/** The device's last GPS fix, which the location client reads. */
	private static void locateAt(double lat, double lon) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lon);
		// The fix is stamped with the current time.
		here.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled and given this fix as its last known location, which the
		// location client reads.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** Gives the screen's location client an address for the fix and lets its next report (every 3 s) come. */
	private static void fixWithAddress(NetworkActivity activity, String line) {
		// Reaches through two private fields, mLocClient and then mGeocoder, so renaming either
		// breaks these tests.
		Geocoder geocoder = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mLocClient"), "mGeocoder");
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, line);
		// Every reverse lookup then returns this single address line.
		shadowOf(geocoder).setFromLocation(Arrays.asList(address));
		// Three seconds matches the client's report interval, so one report comes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** The station names in the list's shown order. */
	private static String titles(Activity activity) {
		StringBuilder names = new StringBuilder();
		// Rows are read until the first position with no laid-out view, so only rows currently on
		// screen are named.
		for (int i = 0; row(activity, R.id.pull_refresh_list, i) != null; i++) {
			names.append(i == 0 ? "" : " ").append(text(row(activity, R.id.pull_refresh_list, i), R.id.network_item_order));
		}
		return names.toString();
	}

	@Test
	public void j16_hotProblems_categoryToSubQuestionToAnswerPage() throws Exception {
		server.reply("action_ServiceCenter_questionList.action",
				"{\"status\":1,\"data\":[{\"id\":\"3\",\"questionName\":\"开机问题\",\"questionEnName\":\"Power\"}]}");
		server.reply("action_ServiceCenter_subQuestionList.action",
				"{\"status\":1,\"data\":[{\"id\":\"31\",\"subQuestionName\":\"无法开机怎么办\"}]}");
		ProblemActivity problems = start(ProblemActivity.class, null);
		assertTrue(idleUntil(() -> shows(problems, "开机问题")));
		// The category's id is sent with the sub-question request, as checked below.
		row(problems, R.id.problem_content, 0).findViewById(R.id.problem_item_layout).performClick();
		SubProblemActivity sub = next(problems, SubProblemActivity.class);
		assertTrue(idleUntil(() -> shows(sub, "无法开机怎么办")));
		assertTrue(shows(sub, "开机问题"));
		RecordingServer.Request r = server.last("action_ServiceCenter_subQuestionList.action");
		// The sub-question request carries the category id 3 and domestic=1.
		assertEquals("3 1", r.get("id") + " " + r.get("domestic"));
		row(sub, R.id.problem_content, 0).findViewById(R.id.problem_item_layout).performClick();
		Intent web = shadowOf(sub).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The answer page URL is the base problem URL followed by the sub-question's id.
		assertEquals(Urls.Link.PROBLEM_ITEM_URL + "31", web.getStringExtra("web_url"));
	}

	@Test
	public void j17_warranty_scannedSerialUndetermined_newRequestWithPhoto_listAndDetail() throws Exception {
		login("zhang");
		server.reply("action_ServiceCenter_warrantyQuery.action", "{\"status\":1,\"result\":\"无法判断\"}");
		server.reply("action_Wr_saveWr.action", "{\"status\":1}");
		server.reply("action_Wr_wrList.action", "{\"status\":1,\"totalPage\":1,\"data\":[" + warranty("WR001") + "]}");
		SearchActivity search = start(SearchActivity.class, null);
		search.findViewById(R.id.search_submit).performClick();
		// Submitting with no serial sets the input error.
		assertEquals("请输入序列号", ((EditText) search.findViewById(R.id.search_input)).getError().toString());
		// The scan helper fills the serial field from a scanner result.
		scan(search, R.id.search_scan, "SN2024X");
		search.findViewById(R.id.search_submit).performClick();
		assertEquals("SN2024X", awaitRequest("action_ServiceCenter_warrantyQuery.action").get("sn"));
		// The 无法判断 verdict makes the screen offer a manual query in a dialog.
		assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
				&& shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "无法判断该产品的保修状态，是否提交人工查询？")));
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// Accepting opens the new-request form with the scanned serial already shown.
		SearchNewActivity form = next(search, SearchNewActivity.class);
		assertTrue(shows(form, "SN2024X"));
		form.findViewById(R.id.search_new_add).performClick();
		// The photo is a square one, larger than 512: it is sent sampled down to 512.
		ImageIO.write(new BufferedImage(1024, 1024, BufferedImage.TYPE_INT_RGB), "png", new File(pickPictures(form, "serial.png").get(0)));
		// One picked picture gives one thumbnail in the picture strip.
		assertEquals(1, ((ViewGroup) form.findViewById(R.id.search_new_add_layout)).getChildCount());
		form.findViewById(R.id.search_new_submit).performClick();
		// The whole request travels as one JSON string in the jsondata parameter.
		JSONObject sent = new JSONObject(awaitRequest("action_Wr_saveWr.action").get("jsondata"));
		assertEquals("SN2024X zhang token-zhang", sent.getString("seriesNumber") + " " + sent.getString("username") + " " + sent.getString("token"));
		assertEquals(1, sent.getJSONArray("productIcon").length());
		// Each picture is sent as "JPG," followed by its Base64 bytes.
		assertTrue(sent.getJSONArray("productIcon").getString(0).matches("JPG,[A-Za-z0-9+/=]{20,}"));
		// Skips the four-character "JPG," prefix before decoding the picture bytes.
		byte[] png = Base64.getDecoder().decode(sent.getJSONArray("productIcon").getString(0).substring(4));
		// The 1024-pixel square comes back 512 wide, halved by the sampling.
		assertEquals(512, ImageIO.read(new ByteArrayInputStream(png)).getWidth());
		assertTrue(idleUntil(form::isFinishing));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		SearchListActivity list = next(form, SearchListActivity.class);
		// isReply 1 in the list reply shows as 已回复.
		assertTrue(idleUntil(() -> shows(list, "WR001") && shows(list, "已回复")));
		row(list, R.id.pull_refresh_list, 0).performClick();
		SearchDetailAcitivty detail = next(list, SearchDetailAcitivty.class);
		assertTrue(shows(detail, "WR001") && shows(detail, "SN2024X") && shows(detail, "已为您登记保修"));
	}

	/** The result branches: a verdict is shown (and typing clears it), "test" says the feature is being built, a failed status says so. */
	@Test
	public void j17_warrantyResultBranches() throws Exception {
		// The reply depends on the serial: E1 gets status 2, T1 gets the result "test", and any
		// other serial gets a warranty verdict.
		server.reply("action_ServiceCenter_warrantyQuery.action", r -> r.get("sn").equals("E1") ? "{\"status\":2}"
				: "{\"status\":1,\"result\":\"" + (r.get("sn").equals("T1") ? "test" : "在保，保修截止2026-01-01") + "\"}");
		SearchActivity search = start(SearchActivity.class, null);
		EditText input = search.findViewById(R.id.search_input);
		input.setText("SN1");
		search.findViewById(R.id.search_submit).performClick();
		assertTrue(idleUntil(() -> shows(search, "在保，保修截止2026-01-01")));
		// Editing the serial clears the verdict shown for the previous one.
		input.setText("E1");
		assertFalse(shows(search, "在保，保修截止2026-01-01"));
		search.findViewById(R.id.search_submit).performClick();
		// A status other than 1 shows the 查询失败 toast.
		assertTrue(idleUntil(() -> "查询失败".equals(ShadowToast.getTextOfLatestToast())));
		input.setText("T1");
		search.findViewById(R.id.search_submit).performClick();
		assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
				&& shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "该功能正在建设中")));
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// Accepting the 建设中 dialog closes the query screen.
		assertTrue(search.isFinishing());
	}

	/** My warranty requests: a pull up appends the next page; after the last page it sends nothing more. */
	@Test
	public void j17_warrantyListPaging() throws Exception {
		login("zhang");
		// Each page reply names its number, WR001 or WR002, and reports two pages in total.
		server.reply("action_Wr_wrList.action", r -> "{\"status\":1,\"totalPage\":2,\"data\":[" + warranty("WR00" + r.get("currentPage")) + "]}");
		SearchListActivity list = start(SearchListActivity.class, null);
		assertTrue(idleUntil(() -> shows(list, "WR001")));
		PullToRefreshBase<?> pull = list.findViewById(R.id.pull_refresh_list);
		pullUp(pull);
		// Page 2 is appended, while page 1 stays shown.
		assertTrue(idleUntil(() -> shows(list, "WR002") && !pull.isRefreshing()));
		assertTrue(shows(list, "WR001"));
		// A third pull comes after the last page.
		pullUp(pull);
		assertTrue(idleUntil(() -> !pull.isRefreshing()));
		assertEquals("1 2", server.requests("action_Wr_wrList.action").get(0).get("currentPage") + " "
				+ server.requests("action_Wr_wrList.action").get(1).get("currentPage"));
		// Only two list requests were sent, so the pull past the last page sent none.
		assertEquals(2, server.requests("action_Wr_wrList.action").size());
	}

	private static String warranty(String number) {
		return "{\"id\":\"1\",\"createTime\":\"2024-05-01\",\"picture\":\"\",\"registerNumber\":\"" + number
				+ "\",\"isReply\":1,\"replyContent\":\"已为您登记保修\",\"replyTime\":\"2024-05-03\",\"seriesNumber\":\"SN2024X\"}";
	}

	@Test
	public void j18_videos_nextPageOnPull_rowOpensVideoPage() throws Exception {
		// Each page holds one video whose name, URL and date carry the page number.
		server.reply("action_ServiceCenter_videoList.action", r -> "{\"status\":1,\"totalPage\":2,\"data\":[{\"videoName\":\"安装视频"
				+ r.get("currentPage") + "\",\"videoDes\":\"\",\"videoUrl\":\"http://v.example/" + r.get("currentPage")
				+ "\",\"videoSize\":\"12.3M\",\"videoCreateTime\":\"2024-05-0" + r.get("currentPage") + "\"}]}");
		VedioActivity videos = start(VedioActivity.class, null);
		assertTrue(idleUntil(() -> shows(videos, "安装视频1") && shows(videos, "12.3M") && shows(videos, "2024-05-01")));
		pullUp(videos.findViewById(R.id.pull_refresh_scrollview));
		assertTrue(idleUntil(() -> shows(videos, "安装视频2")));
		assertTrue(shows(videos, "安装视频1"));
		// Row 1 is the second page's video, appended below the first.
		row(videos, R.id.pull_refresh_scrollview, 1).findViewById(R.id.vedio_item_layout).performClick();
		Intent web = shadowOf(videos).getNextStartedActivity();
		// The video page opens as a web page titled 视频 with the video's URL.
		assertEquals("视频 http://v.example/2", web.getStringExtra("web_title") + " " + web.getStringExtra("web_url"));
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup takes the activity through create, start and resume, so it is shown before the
		// test touches it.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The shown row at a position of the list (or pull-to-refresh list) with this id. */
	@SuppressWarnings("unchecked")
	private static View row(Activity activity, int id, int position) {
		View view = activity.findViewById(id);
		// Pull-to-refresh wrappers hold the real ListView inside, so it is unwrapped first.
		ListView list = view instanceof ListView ? (ListView) view : ((PullToRefreshBase<ListView>) view).getRefreshableView();
		// Child views exist only for laid-out rows, so the position is shifted by the first
		// visible one; a row that is not laid out gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
