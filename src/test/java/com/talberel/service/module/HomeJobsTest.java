/*
 * Drives the home, service, about and settings screens and the feedback flow. This covers the ad
 * and news pagers, the store products, the shortcut entries, pull to refresh, the locale-specific
 * policy page, cache size and clearing, and feedback validation. `startHome` queues the three home
 * replies and waits until both a product name and a product serial show, so later steps start from
 * loaded pages. Navigation is judged by the class or extras of the next started intent, read
 * through `clickStarts`. `idleUntilDelivered` reads RequestManager's queue by reflection to wait
 * until no request is left in flight.
 */
package com.talberel.service.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.duobgo.ui.pulltorefresh.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talberel.service.AppTestBase;
import com.talberel.service.R;
import com.talberel.service.RecordingServer;
import com.talberel.service.account.LoginActivity;
import com.talberel.service.common.AppInfo;
import com.talberel.service.common.RequestManager;
import com.talberel.service.common.Urls;
import com.talberel.service.common.WebActivity;
import com.talberel.service.home.MainActivity;
import com.talberel.service.module.door.DoorActivity;
import com.talberel.service.module.im.ImActivity;
import com.talberel.service.module.lcwx.LcActivity;
import com.talberel.service.module.maintain.MaintainActivity;
import com.talberel.service.module.openbox.OpenBoxActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;

public class HomeJobsTest extends AppTestBase {

	private MainActivity startHome() throws InterruptedException {
		// Two ads, two news items and three products. Products are built by `product`, so their
		// serials are "SER-" plus the id.
		server.reply("action_ServiceCenter_adList.action",
				"{\"status\":1,\"data\":[{\"iconurl\":\"\",\"des\":\"a\"},{\"iconurl\":\"\",\"des\":\"b\"}]}");
		server.reply("action_ServiceCenter_notice.action",
				"{\"status\":1,\"data\":[{\"title\":\"t1\",\"content\":\"新闻一\"},{\"title\":\"t2\",\"content\":\"新闻二\"}]}");
		server.reply("action_ShopAppInterface_homePrdocutList.action", "{\"status\":1,\"data\":["
				+ product("P1", "电视机") + "," + product("P2", "冰箱") + "," + product("P3", "空调") + "]}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// "SER-P1" shows that the first product's serial field is bound, not only the product
		// names.
		assertTrue(idleUntil(() -> shows(main, "冰箱") && shows(main, "SER-P1")));
		return main;
	}

	/**
	 * Pulls the home page down from its top, as a finger does. The page is scrolled back to the top
	 * first: the host is not in touch mode, so a focusable view had scrolled it at start.
	 */
	static PullToRefreshBase<?> pullDown(Activity activity) {
		PullToRefreshBase<?> view = (PullToRefreshBase<?>) activity.findViewById(R.id.pull_refresh_scrollview);
		// Without this the refreshable view is not at its top, and the drag would scroll instead
		// of pulling.
		view.getRefreshableView().scrollTo(0, 0);
		drag(view, 10, 600);
		return view;
	}

	/** Runs the main looper until the app's request queue has handed every reply to the app. */
	static boolean idleUntilDelivered() throws InterruptedException {
		// Reads the private static `sRequestQueue` and its `mCurrentRequests` set by reflection;
		// renaming either field breaks this helper.
		Set<?> current = ReflectionHelpers.getField(
				ReflectionHelpers.getStaticField(RequestManager.class, "sRequestQueue"), "mCurrentRequests");
		return idleUntil(() -> {
			// The set is read under its own lock, since code off the main looper may change it
			// while the looper runs.
			synchronized (current) {
				return current.isEmpty();
			}
		});
	}

	/** Clicks the view and returns the intent of the activity it started. */
	static Intent clickStarts(Activity activity, int id) {
		click(activity, id);
		// `getNextStartedActivity` consumes the intent, so each call sees only what this click
		// started, or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void j08_homeShowsAdsNewsAndStore_itemsOpenTheirScreens_pullRefreshes() throws Exception {
		MainActivity main = startHome();
		// In the default locale the notice request carries domestic "1".
		assertEquals("1", server.last("notice.action").get("domestic"));
		ViewPager ads = (ViewPager) main.findViewById(R.id.home_pager);
		ViewPager news = (ViewPager) main.findViewById(R.id.news_pager);
		assertTrue(idleUntil(() -> ads.getAdapter().getCount() == 2 && news.getAdapter().getCount() == 2));
		// The visible news text depends on the current page, so the expected text is chosen from
		// `getCurrentItem`.
		assertTrue(idleUntil(() -> shows(main, news.getCurrentItem() == 0 ? "新闻一" : "新闻二")));
		int page = news.getCurrentItem();
		// Advancing the main looper clock by 15 seconds must turn the news page at least once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertNotEquals(page, news.getCurrentItem());

		// Store products: logged out the login screen opens, logged in the product page.
		assertEquals(LoginActivity.class.getName(), clickStarts(main, R.id.home_store_pic_one).getComponent().getClassName());
		login("zhang");
		Intent web = clickStarts(main, R.id.home_store_pic_two);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("冰箱", web.getStringExtra("web_title"));
		// The second picture maps to the second product: the URL is STORE_DETAIL +
		// "?productId=P2&account=" + the user name.
		assertEquals(Urls.Link.STORE_DETAIL + "?productId=P2&account=zhang", web.getStringExtra("web_url"));

		// Shortcut grid and the three big buttons.
		Object[][] targets = { { R.id.gird_item_search, SearchActivity.class },
				{ R.id.gird_item_service_address, NetworkActivity.class }, { R.id.gird_item_online_customer, ImActivity.class },
				{ R.id.gird_item_video, VedioActivity.class }, { R.id.gird_item_hot_problem, ProblemActivity.class },
				{ R.id.gird_item_suggestion, AdviceListActivity.class }, { R.id.home_item_subscribe, MaintainActivity.class },
				{ R.id.home_item_unhealthy, OpenBoxActivity.class }, { R.id.home_item_service, DoorActivity.class } };
		// Each pair is a view id and the activity it must start. Intents are consumed one by one,
		// so the pairs check independently.
		for (Object[] t : targets) {
			assertEquals(((Class<?>) t[1]).getName(), clickStarts(main, (Integer) t[0]).getComponent().getClassName());
		}
		Intent download = clickStarts(main, R.id.gird_item_download);
		assertEquals(Urls.Link.DOWNLOAD, download.getStringExtra("web_url"));
		assertEquals("下载中心", download.getStringExtra("web_title"));

		// Pull to refresh asks for all three again and ends the spinner.
		PullToRefreshBase<?> pull = pullDown(main);
		// Counts include the first load, so 2 means a pull asked for each of the three home lists
		// once more.
		assertTrue(idleUntil(() -> server.requests("adList.action").size() == 2
				&& server.requests("notice.action").size() == 2 && server.requests("homePrdocutList.action").size() == 2));
		assertTrue(idleUntil(() -> !pull.isRefreshing()));
	}

	@Test
	public void homeRefreshAnsweredWithFailure_keepsTheShownPages() throws Exception {
		MainActivity main = startHome();
		// Status 0 replies replace the earlier ones for the refresh only.
		server.reply("action_ServiceCenter_adList.action", "{\"status\":0}");
		server.reply("action_ServiceCenter_notice.action", "{\"status\":0}");
		pullDown(main);
		assertTrue(idleUntil(() -> server.requests("adList.action").size() == 2 && server.requests("notice.action").size() == 2));
		// Waits until every reply has reached the app, so the failure handlers have run before the
		// pages are checked.
		assertTrue(idleUntilDelivered());
		// The banner is measured again, as when a page's picture arrives.
		main.findViewById(R.id.home_pager).requestLayout();
		idle();
		assertEquals(2, ((ViewPager) main.findViewById(R.id.home_pager)).getAdapter().getCount());
		assertTrue(shows(main, "新闻一") || shows(main, "新闻二"));
	}

	/** Back on the home tab after another one, the pages shown are the only ones kept: none is left on the old view. */
	@Test
	public void homeTabShownAgain_noPageLeftOnTheOldView() throws Exception {
		MainActivity main = startHome();
		click(main, R.id.menu_item_service);
		click(main, R.id.menu_item_home);
		assertTrue(idleUntil(() -> shows(main, "新闻一") || shows(main, "新闻二")));
		// Every fragment the manager holds must have a shown view after returning to the home tab.
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			assertTrue(fragment + " shown", fragment.getView().isShown());
		}
	}

	@Test
	public void j09_serviceTabEntriesOpenTheirScreens_policyAndDownloadInWebActivity() throws Exception {
		// The service tab needs no server replies.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu_item_service).performClick();
		assertTrue(idleUntil(() -> shows(main, "服务")));
		Object[][] targets = { { R.id.service_item_address, NetworkActivity.class },
				{ R.id.service_item_vedio, VedioActivity.class }, { R.id.service_item_problem, ProblemActivity.class },
				{ R.id.service_item_suggestion, AdviceListActivity.class }, { R.id.service_item_unhealthy, OpenBoxActivity.class },
				{ R.id.service_item_indoor_service, DoorActivity.class }, { R.id.service_item_maintian, MaintainActivity.class },
				{ R.id.service_item_lc, LcActivity.class }, { R.id.service_item_customer, ImActivity.class } };
		for (Object[] t : targets) {
			assertEquals(((Class<?>) t[1]).getName(), clickStarts(main, (Integer) t[0]).getComponent().getClassName());
		}
		assertEquals(Urls.Link.DOWNLOAD, clickStarts(main, R.id.service_item_download).getStringExtra("web_url"));
		Intent policy = clickStarts(main, R.id.service_item_service_policy);
		// The captured intent is fed to a real WebActivity to check the title it shows and the URL
		// its WebView loads.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, policy).setup().get();
		assertTrue(shows(web, "服务政策"));
		assertEquals(Urls.Link.SERVICE_POLICY, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
		// The online store entry switches to the store tab, checked by the label color.
		click(main, R.id.service_store_online);
		assertEquals(main.getResources().getColor(R.color.menu_item_sel),
				((TextView) main.findViewById(R.id.menu_item_store_textview)).getCurrentTextColor());
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void j09_foreignServicePolicyIsTheEnglishPage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.menu_item_service);
		// Under the en-US qualifier the policy entry passes SERVICE_POLICY_EN instead.
		assertEquals(Urls.Link.SERVICE_POLICY_EN, clickStarts(main, R.id.service_item_service_policy).getStringExtra("web_url"));
	}

	@Test
	public void j10_aboutShowsVersionChecksUpdateClearsCacheCallsHotline_settingsClearsCache() throws Exception {
		File cache = ImageLoader.getInstance().getDiskCache().getDirectory();
		// A 2048-byte file shows as "2KB", and a 512-byte one later shows as "512B": whole
		// kilobytes of 1024, bytes below that.
		Files.write(new File(cache, "a.png").toPath(), new byte[2048]);
		// Server vercode 9 is compared against the installed version shown as "V 1.8". The
		// download URL points at port 1, so no download reaches a server.
		server.reply("action_AppInterface_showVersion.action", "{\"status\":1,\"vercode\":9,\"vername\":\"1.9\","
				+ "\"apkname\":\"a.apk\",\"updateinfo\":\"修复问题\",\"downurl\":\"http://127.0.0.1:1/a.apk\"}");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertTrue(shows(about, "V 1.8"));
		assertTrue(shows(about, "已是最新版本"));
		assertTrue(idleUntil(() -> shows(about, "2KB")));

		about.findViewById(R.id.account_about_version_update).performClick();
		assertEquals("1", awaitRequest("showVersion.action").get("type"));
		assertTrue(idleUntil(() -> shows(about, "发现新版本")));
		// The manual check that found a newer version changes the label and shows the dialog, but
		// leaves `AppInfo.isNewVersion` false.
		assertFalse(AppInfo.isNewVersion);
		AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(update.isShowing());
		assertTrue(shows(update.getWindow().getDecorView(), "最新版本：1.9\n修复问题"));
		// The negative button closes the dialog without downloading.
		update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		about.findViewById(R.id.account_about_clear).performClick();
		// Clearing must bring the size to "0B" and leave the latest dialog closed.
		assertTrue(idleUntil(() -> shows(about, "0B") && !ShadowDialog.getLatestDialog().isShowing()));

		Intent call = clickStarts(about, R.id.account_about_phone);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The hotline opens ACTION_CALL with a tel: URI.
		assertEquals("tel:4000000000", call.getDataString());

		Files.write(new File(cache, "b.png").toPath(), new byte[512]);
		// Settings reads the same cache directory, so it sees the new file.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(idleUntil(() -> shows(setting, "512B")));
		setting.findViewById(R.id.account_setting_clear).performClick();
		assertTrue(idleUntil(() -> shows(setting, "0B")));
	}

	@Test
	public void j12_feedbackListDetailAndSubmit_contentAndTitleRequired() throws Exception {
		login("zhang");
		server.reply("action_ServiceCenter_feedBackList.action", "{\"status\":1,\"data\":["
				+ "{\"feedbackTitle\":\"屏幕问题\",\"createTime\":\"2024-01-02\",\"feedbackContent\":\"屏幕闪烁\",\"replyContent\":\"已安排上门\",\"isReply\":1},"
				+ "{\"feedbackTitle\":\"声音问题\",\"createTime\":\"2024-01-03\",\"feedbackContent\":\"没有声音\",\"replyContent\":\"\",\"isReply\":0}]}");
		server.reply("action_ServiceCenter_saveFeedBack.action", "{\"status\":1}");
		AdviceListActivity list = Robolectric.buildActivity(AdviceListActivity.class).setup().get();
		assertTrue(idleUntil(() -> shows(list, "没有声音")));
		assertEquals("token-zhang", server.last("feedBackList.action").get("token"));
		// isReply 1 shows the replied label, isReply 0 the unreplied one.
		assertTrue(shows(row(list, "屏幕问题"), "已回复"));
		assertTrue(shows(row(list, "声音问题"), "未回复"));
		row(list, "屏幕问题").findViewById(R.id.address_layout).performClick();
		// The detail screen shows both the feedback content and the reply.
		AdviceDetailActivity detail = next(list, AdviceDetailActivity.class);
		assertTrue(shows(detail, "屏幕闪烁") && shows(detail, "已安排上门"));

		shadowOf(list).clickMenuItem(R.id.action_create);
		// Create is a menu item on the list, as on the address screen.
		AdviceActivity advice = next(list, AdviceActivity.class);
		EditText content = (EditText) advice.findViewById(R.id.suggestion_content);
		EditText title = (EditText) advice.findViewById(R.id.suggestion_title);
		// Content is checked before the title; each submit stops at the first empty field.
		advice.findViewById(R.id.suggestion_submit).performClick();
		assertEquals("请输入反馈内容", content.getError().toString());
		content.setText("希望增加夜间模式");
		advice.findViewById(R.id.suggestion_submit).performClick();
		assertEquals("请输入标题", title.getError().toString());
		title.setText("建议");
		advice.findViewById(R.id.suggestion_submit).performClick();
		RecordingServer.Request sent = awaitRequest("saveFeedBack.action");
		assertEquals("希望增加夜间模式", sent.get("suggestion"));
		assertEquals("建议", sent.get("title"));
		// The username comes from the login, not from the form.
		assertEquals("zhang", sent.get("username"));
		// The form finishes and thanks the user only after the status 1 reply.
		assertTrue(idleUntil(advice::isFinishing));
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}

	private static String product(String id, String name) {
		// Builds one product's JSON from its id and name, with a fixed price of "99", serial
		// "SER-" + id and image name id + ".png".
		return "{\"productId\":\"" + id + "\",\"productPrice\":\"99\",\"productSer\":\"SER-" + id
				+ "\",\"imageName\":\"" + id + ".png\",\"imagePath\":\"\",\"productName\":\"" + name
				+ "\",\"productDes\":\"d\"}";
	}
}
