/*
 * Drives the store tab's product grid, product search and the order list under Robolectric against
 * a recording server that answers the three store actions with canned JSON. Each test registers
 * its replies with server.reply before the screen opens, because opening the tab or list sends the
 * first request. The test then waits with idleUntil for text to appear, and checks what was sent
 * through server.last and server.requests. product and order build one JSON item each, and
 * products picks its answer from the request's parameters, so one reply function serves both
 * paging and category filtering.
 */
package com.talberel.service.module.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.duobgo.ui.pulltorefresh.PullToRefreshGridView;
import com.talberel.service.AppTestBase;
import com.talberel.service.R;
import com.talberel.service.RecordingServer;
import com.talberel.service.account.LoginActivity;
import com.talberel.service.common.Urls;
import com.talberel.service.common.WebActivity;
import com.talberel.service.home.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class StoreJobsTest extends AppTestBase {

	/**
	 * Action names used as keys for server.reply, server.last and server.requests.
	 */
	private static final String CATEGORIES = "action_ShopAppInterface_categoryList.action";
	private static final String PRODUCTS = "action_ShopAppInterface_productList.action";
	private static final String ORDERS = "action_ShopAppInterface_myProductOrderList.action";

	/**
	 * Price, serial and description are derived from the arguments: id p3 with name 球机 X1 gives
	 * serial SER-p3 and description 球机 X1说明, which j29 finds on screen as ￥99.00, SER-p3 and 球机
	 * X1说明.
	 */
	private static String product(String id, String name) {
		return "{\"productId\":\"" + id + "\",\"productPrice\":\"99.00\",\"productSer\":\"SER-" + id
				+ "\",\"imageName\":\"a.png\",\"imagePath\":\"http://127.0.0.1:1/img/\",\"productName\":\"" + name
				+ "\",\"productDes\":\"" + name + "说明\"}";
	}

	/** Products by page and category: "all" has two pages (p1, p2), category 12 one (p3). */
	private static String products(RecordingServer.Request r) {
		// Only category 12 gets the single page holding p3. Any other request, including one
		// without categoryId, falls through to the two-page list.
		if ("12".equals(r.get("categoryId"))) {
			return "{\"status\":1,\"totalPage\":1,\"data\":[" + product("p3", "球机") + "]}";
		}
		// The item echoes the requested page, and every page reports totalPage 2: currentPage 2
		// returns p2 named 摄像机2.
		String page = r.get("currentPage");
		return "{\"status\":1,\"totalPage\":2,\"data\":[" + product("p" + page, "摄像机" + page) + "]}";
	}

	/**
	 * Each call builds and sets up a new MainActivity, then clicks the given tab id.
	 */
	private MainActivity openTab(int tab) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, tab);
		return main;
	}

	@Test
	public void j28_storeCategoriesPagedGridStopsAtLastPage_productPageBehindLogin() throws Exception {
		server.reply(CATEGORIES, "{\"status\":1,\"data\":[{\"categoryId\":\"12\",\"categoryName\":\"球机类\"}]}");
		server.reply(PRODUCTS, StoreJobsTest::products);
		MainActivity main = openTab(R.id.menu_item_store);
		assertTrue(idleUntil(() -> shows(main, "摄像机1")));
		// The first load asks for page 1 with no categoryId, meaning all products.
		assertEquals("1", server.last(PRODUCTS).get("currentPage"));
		assertFalse(server.last(PRODUCTS).params.containsKey("categoryId"));

		View grid = main.findViewById(R.id.pull_refresh_gird);
		pullUp(grid);
		assertTrue(idleUntil(() -> shows(main, "摄像机2")));
		// Page 2 is added below page 1, not in its place.
		assertTrue(shows(main, "摄像机1"));
		assertEquals("2", server.last(PRODUCTS).get("currentPage"));
		// The last page turns the pull off: no spinner, no third request.
		pullUp(grid);
		assertFalse(((PullToRefreshGridView) grid).isRefreshing());
		// The condition never holds, so the test idles until idleUntil gives up; a third request,
		// if any were sent, is recorded before the count is checked.
		idleUntil(() -> false);
		assertEquals(2, server.requests(PRODUCTS).size());

		main.findViewById(R.id.actionbar_filter).performClick();
		// Entry 1 of the filter dialog is the category from the reply, and entry 0 (used below) is
		// all products.
		pick(1);
		assertTrue(idleUntil(() -> shows(main, "球机")));
		assertEquals("12", server.last(PRODUCTS).get("categoryId"));
		assertEquals("1", server.last(PRODUCTS).get("currentPage"));
		// A category change replaces the grid's items instead of appending them.
		assertFalse(shows(main, "摄像机1"));
		assertEquals("球机类", ((TextView) main.findViewById(R.id.store_item_category_name)).getText().toString());

		AbsListView gridView = ((PullToRefreshGridView) grid).getRefreshableView();
		View tile = row(gridView, 0).findViewById(R.id.store_item_layout);
		tile.performClick();
		// While logged out, a tile click opens LoginActivity. After login the same tile opens
		// WebActivity, with the product's name as title and its id and the account in the URL.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		login("li");
		tile.performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("球机", web.getStringExtra("web_title"));
		assertEquals(Urls.Link.STORE_DETAIL + "?productId=p3&account=li", web.getStringExtra("web_url"));

		// Back to all products: paging starts again and reaches the last page.
		main.findViewById(R.id.actionbar_filter).performClick();
		pick(0);
		assertTrue(idleUntil(() -> shows(main, "摄像机1")));
		pullUp(grid);
		assertTrue(idleUntil(() -> shows(main, "摄像机2")));
	}

	@Test
	public void j28_filterOpenedBeforeTheCategoriesArriveShowsThemOnceThere() throws Exception {
		// The latch holds the category reply for up to 5 seconds, so the filter dialog opens
		// before any category has arrived.
		CountDownLatch held = new CountDownLatch(1);
		server.reply(CATEGORIES, r -> {
			try {
				held.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			return "{\"status\":1,\"data\":[{\"categoryId\":\"12\",\"categoryName\":\"球机类\"}]}";
		});
		server.reply(PRODUCTS, StoreJobsTest::products);
		MainActivity main = openTab(R.id.menu_item_store);
		main.findViewById(R.id.actionbar_filter).performClick();
		idle();
		// While the categories are held, the dialog lists exactly one item.
		assertEquals(1, dialogItems().size());
		ShadowDialog.getLatestDialog().dismiss();
		// The latch is released only after the dialog is dismissed; the reopened dialog must then
		// offer 球机类.
		held.countDown();
		assertTrue(idleUntil(() -> shows(main, "摄像机1")));
		main.findViewById(R.id.actionbar_filter).performClick();
		idle();
		pick("球机类");
		assertTrue(idleUntil(() -> shows(main, "球机")));
	}

	@Test
	public void j29_searchByProductName() throws Exception {
		// The category reply carries status 0. Product replies carry status 1 only for the name
		// 球机, so 云台 yields status 0, which the screen shows as the no-product text.
		server.reply(CATEGORIES, "{\"status\":0}");
		server.reply(PRODUCTS, r -> r.get("productName").equals("球机")
				? "{\"status\":1,\"totalPage\":1,\"data\":[" + product("p3", "球机 X1") + "]}"
				: "{\"status\":0}");
		MainActivity main = openTab(R.id.menu_item_store);
		main.findViewById(R.id.actionbar_search).performClick();
		StoreSearch search = next(main, StoreSearch.class);
		search.findViewById(R.id.sotore_search).performClick();
		idleUntil(() -> false);
		// A search with an empty field sends no product request at all.
		assertEquals(null, server.last(PRODUCTS));

		((EditText) search.findViewById(R.id.search_content)).setText("云台");
		search.findViewById(R.id.sotore_search).performClick();
		assertTrue(idleUntil(() -> shows(search, search.getString(R.string.imstore_no_product))));

		((EditText) search.findViewById(R.id.search_content)).setText("球机");
		search.findViewById(R.id.sotore_search).performClick();
		assertTrue(idleUntil(() -> shows(search, "球机 X1")));
		assertEquals("1", server.last(PRODUCTS).get("currentPage"));
		assertTrue(shows(search, "￥99.00"));
		assertTrue(shows(search, "SER-p3"));
		assertTrue(shows(search, "球机 X1说明"));
		assertFalse(shows(search, search.getString(R.string.imstore_no_product)));

		((EditText) search.findViewById(R.id.search_content)).setText("云台");
		search.findViewById(R.id.sotore_search).performClick();
		// A later empty result must also clear the earlier hit 球机 X1, as the next assertion
		// checks.
		assertTrue(idleUntil(() -> shows(search, search.getString(R.string.imstore_no_product))));
		assertFalse(shows(search, "球机 X1"));
	}

	/**
	 * tradeStatusCode selects the status colour: code 0 (待付款) takes order_status_color_zero and
	 * code 1 (已付款) takes order_status_color_other.
	 */
	private static String order(String no, int code, String status) {
		return "{\"tradeNo\":\"" + no + "\",\"productName\":\"录像机" + no + "\",\"qty\":\"2\",\"totalPrice\":\"198.00\","
				+ "\"tradeStatusCode\":" + code + ",\"tradeStatusName\":\"" + status
				+ "\",\"productImage\":\"http://127.0.0.1:1/img/a.png\"}";
	}

	@Test
	public void j30_myOrdersPagedThenOrderPage() throws Exception {
		MainActivity main = openTab(R.id.menu_item_my);
		main.findViewById(R.id.account_buy_history_list).performClick();
		// Tapping the order history while logged out leads to login first.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		login("wang");
		// Page 1 holds T001 and T002; any other page holds T003, and both report totalPage 2.
		server.reply(ORDERS, r -> r.get("currentPage").equals("1")
				? "{\"status\":1,\"totalPage\":2,\"data\":[" + order("T001", 0, "待付款") + "," + order("T002", 1, "已付款") + "]}"
				: "{\"status\":1,\"totalPage\":2,\"data\":[" + order("T003", 2, "已发货") + "]}");
		main.findViewById(R.id.account_buy_history_list).performClick();
		// The started intent is built through an ActivityController so the test can drive pause
		// and resume later.
		ActivityController<OrderListActivity> screen = Robolectric
				.buildActivity(OrderListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		OrderListActivity list = screen.get();
		assertTrue(idleUntil(() -> shows(list, "T002")));
		RecordingServer.Request first = server.last(ORDERS);
		// The request carries the account and token set up by login("wang").
		assertEquals("wang", first.get("username"));
		assertEquals("token-wang", first.get("token"));
		assertTrue(shows(list, "录像机T001"));
		assertTrue(shows(list, "￥198.00"));
		assertEquals(list.getResources().getColor(R.color.order_status_color_zero), statusColor(list, "待付款"));
		assertEquals(list.getResources().getColor(R.color.order_status_color_other), statusColor(list, "已付款"));

		pullUp(list.findViewById(R.id.pull_refresh_list));
		assertTrue(idleUntil(() -> shows(list, "T003")));
		assertEquals("2", server.last(ORDERS).get("currentPage"));
		row(rows(list), 0).findViewById(R.id.store_list_item_layout).performClick();
		Intent web = shadowOf(list).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("录像机T003", web.getStringExtra("web_title"));
		assertEquals(Urls.Link.ORDER_DETAIL + "?tradeNo=T003&account=wang", web.getStringExtra("web_url"));

		// Back from the order page: page one again, in place of the shown page, and the pull reaches page two.
		screen.pause().resume();
		assertTrue(idleUntil(() -> shows(list, "T001")));
		assertEquals(2, rows(list).getCount() - rows(list).getHeaderViewsCount() - rows(list).getFooterViewsCount());
		pullUp(list.findViewById(R.id.pull_refresh_list));
		assertTrue(idleUntil(() -> shows(list, "T003")));
	}

	/**
	 * Searches the window's view tree for the TextView whose text equals the given text and
	 * returns that view's current text colour.
	 */
	private static int statusColor(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), TextView.class, view -> text.contentEquals(view.getText()))
				.getCurrentTextColor();
	}
}
