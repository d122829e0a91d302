/*
 * Drives the repair-order screens end to end under Robolectric, using canned replies keyed by
 * action name. The flows covered are composing and submitting an order, saving and re-editing a
 * local draft, and the detail screen's fee accept and reject, rating and reorder. Each UI test
 * logs in, registers replies, builds MaintainActivity, and follows each started screen with next.
 * It feeds screen results back with answer or giveResult, then asserts on the request the server
 * recorded. The last tests call MaintainItem and DataHelper directly to check status text and
 * colour, the draft tables and repair-day rounding.
 */
package com.talberel.service.module.maintain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.duobgo.ui.pulltorefresh.PullToRefreshListView;
import com.talberel.service.R;
import com.talberel.service.RecordingServer;
import com.talberel.service.db.DataHelper;
import com.talberel.service.module.AddressActivity;
import com.talberel.service.module.AddressItem;
import com.talberel.service.module.DetailActivity;
import com.talberel.service.module.EvaluateActivity;
import com.talberel.service.module.NetworkActivity;
import com.talberel.service.module.NetworkItem;
import com.talberel.service.module.OrderTestBase;
import com.talberel.service.module.ResourceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class MaintainJobsTest extends OrderTestBase {

	/**
	 * Product-line reply with a single line whose id is "17"; picking "摄像机" in the product form is
	 * expected to send productLine "17".
	 */
	static final String LINES = "{\"status\":1,\"data\":[{\"id\":\"17\",\"lineName\":\"摄像机\",\"lineNameEn\":\"Camera\"}]}";

	/**
	 * The submit test expects the address field to be user, phone and addressExtend joined by ';',
	 * so this item yields "李四;13800000000;上海市黄浦区;南京路1号".
	 */
	static AddressItem address() {
		AddressItem a = new AddressItem();
		a.setUser("李四");
		a.setPhone("13800000000");
		a.setAddressExtend("上海市黄浦区;南京路1号");
		return a;
	}

	@Test
	public void j23_composeWithScanStationAndAddress_submitsJsondata() throws Exception {
		login("zhang");
		// The list reply has status 3 and shows no server rows in these flows; the form tests only
		// need the screen to open.
		server.reply("repairList.action", "{\"status\":3}");
		server.reply("productLineList.action", LINES);
		server.reply("saveRepair.action", "{\"status\":1}");
		MaintainActivity list = Robolectric.buildActivity(MaintainActivity.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.action_add);
		MaintainNewActivity form = next(list, MaintainNewActivity.class);
		// An empty form is rejected, with the error set on the express-company field.
		click(form, R.id.maintian_submit);
		assertEquals("请输入快递公司", error(form, R.id.maintian_express));

		click(form, R.id.maintian_new_add);
		ProductNewActivity product = next(form, ProductNewActivity.class);
		// The product-line spinner is filled from ResourceManager, which loads in the background;
		// picking a line before it reports loaded would find no entries.
		assertTrue(idleUntil(() -> ResourceManager.getInstance().isLoadProductLine()));
		type(product, R.id.maintian_product_type, "IPC-1");
		// With only a type entered, submit fails on the serial number, using the string resource's
		// message.
		click(product, R.id.openbox_product_submit);
		assertEquals(product.getString(R.string.unhealthy_txt_product_serial_fail), error(product, R.id.maintian_product_serialnumber));
		product.findViewById(R.id.maintain_product_item_spinner).performClick();
		pick("摄像机");
		scan(product, R.id.maintian_product_serialnumber_scan, "SN01");
		click(product, R.id.maintain_new_add);
		// The picked picture is later sent as the first productIcon entry, checked further down.
		pickPictures(product, "p.png");
		type(product, R.id.maintain_product_item_des, "不开机");
		click(product, R.id.openbox_product_submit);
		// Hands the product screen's result to the form, which then shows the count and the
		// product type.
		giveResult(form, product);
		assertTrue(shows(form, "已添加1个产品"));
		assertTrue(shows(form, "IPC-1"));

		type(form, R.id.maintian_express, "顺丰");
		scan(form, R.id.maintian_expressnum_scan, "SF123");
		click(form, R.id.maintain_network_content);
		NetworkItem station = new NetworkItem();
		station.setName("上海服务站");
		// Simulates the station picker returning a NetworkItem under "network_item_data"; only its
		// name is checked in the submitted JSON.
		answer(form, NetworkActivity.class, Activity.RESULT_OK, new Intent().putExtra("network_item_data", station));
		click(form, R.id.address_import);
		answer(form, AddressActivity.class, Activity.RESULT_OK, new Intent().putExtra("address_item_data", address()));
		assertTrue(shows(form, "上海市黄浦区"));
		click(form, R.id.maintian_submit);

		// The whole order is sent as one JSON string in the "jsondata" parameter of saveRepair.
		JSONObject sent = new JSONObject(awaitRequest("saveRepair.action").get("jsondata"));
		assertEquals("zhang", sent.getString("username"));
		assertEquals("顺丰", sent.getString("express"));
		assertEquals("SF123", sent.getString("expressnum"));
		assertEquals("上海服务站", sent.getString("stationName"));
		assertEquals("李四;13800000000;上海市黄浦区;南京路1号", sent.getString("address"));
		JSONObject p = sent.getJSONArray("productInfo").getJSONObject(0);
		// Four product fields are joined with spaces so a single assert covers them: type, serial,
		// the picked line's id "17", description.
		assertEquals("IPC-1 SN01 17 不开机", p.getString("type") + " " + p.getString("serialNumber") + " "
				+ p.getString("productLine") + " " + p.getString("productDes"));
		// Pictures are sent as "JPG," followed by the encoded file content, not as a path.
		assertTrue(p.getJSONArray("productIcon").getString(0).startsWith("JPG,iVBORw0KGgo"));
		// The form finishes only after the server's status-1 reply arrives, so the test waits for
		// it.
		assertTrue(idleUntil(() -> form.isFinishing()));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Builds a product with only type and serial set; used as the product screen's canned result
	 * and as a row in the draft-table test.
	 */
	static MaintainItem.ProductInfo product(String type, String serial) {
		MaintainItem.ProductInfo p = new MaintainItem.ProductInfo();
		p.setType(type);
		p.setSerialNumber(serial);
		return p;
	}

	@Test
	public void j23_saveDraft_reopenEditAndSaveAgain_thenDelete() throws Exception {
		login("zhang");
		server.reply("repairList.action", "{\"status\":3}");
		ActivityController<MaintainActivity> screen = Robolectric.buildActivity(MaintainActivity.class).setup();
		MaintainActivity list = screen.get();
		shadowOf(list).clickMenuItem(R.id.action_add);
		MaintainNewActivity form = next(list, MaintainNewActivity.class);
		type(form, R.id.maintian_express, "顺丰");
		click(form, R.id.maintian_new_add);
		// Answers ProductNewActivity directly with a product under the "DATA" extra, skipping the
		// product form.
		answer(form, ProductNewActivity.class, Activity.RESULT_OK, new Intent().putExtra("DATA", product("IPC-1", "SN01")));
		// Saving a draft needs no server call: the toast and finish are checked at once, with no
		// idle wait.
		click(form, R.id.maintian_save);
		assertEquals(form.getString(R.string.unhealthy_txt_save_suceess), ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		giveResult(list, form);
		// The list reloads its drafts on resume, so the result is delivered first and then a pause
		// and resume is forced.
		screen.pause().resume();
		assertTrue(idleUntil(() -> shows(list, "草稿")));

		row(rows(list), 0).findViewById(R.id.maintian_item_layout).performClick();
		MaintainNewActivity again = next(list, MaintainNewActivity.class);
		// Reopening a draft restores the express company, the product and the product count from
		// the local tables.
		assertTrue(shows(again, "顺丰") && shows(again, "IPC-1") && shows(again, "已添加1个产品"));
		type(again, R.id.maintian_express, "圆通");
		click(again, R.id.maintian_save);
		giveResult(list, again);
		screen.pause().resume();
		// Saving the reopened draft again must update it in place: the list still has one row and
		// the database holds "圆通" with one product.
		assertTrue(idleUntil(() -> rows(list).getCount() == 1 && shows(list, "草稿")));
		MaintainItem saved = DataHelper.getInstance(list).getMaintainList().get(0);
		assertEquals("圆通", saved.getExpress());
		assertEquals(1, saved.getProductList().size());

		assertTrue(row(rows(list), 0).findViewById(R.id.maintian_item_layout).performLongClick());
		// Deleting from the long-press menu removes the row and both the order and its products,
		// which are keyed by the order's ID.
		pick("删除");
		assertEquals(0, rows(list).getCount());
		assertTrue(DataHelper.getInstance(list).getMaintainList().isEmpty());
		assertTrue(DataHelper.getInstance(list).getMaintainProductList(saved.getID()).isEmpty());
	}

	/** Opens the list with order R1 in this state and taps it. */
	MaintainDetailActivity openDetail(int status) throws Exception {
		// Expects the list to show order WX001 for listOf(status), then opens its detail and waits
		// for "已受理", which both tested statuses (2 and 6) show.
		login("zhang");
		server.reply("repairList.action", listOf(status));
		MaintainActivity list = Robolectric.buildActivity(MaintainActivity.class).setup().get();
		assertTrue(idleUntil(() -> shows(list, "WX001")));
		row(rows(list), 0).findViewById(R.id.maintian_item_layout).performClick();
		MaintainDetailActivity detail = next(list, MaintainDetailActivity.class);
		assertTrue(idleUntil(() -> shows(detail, "已受理")));
		return detail;
	}

	@Test
	public void j24_listAndFilter_detailTimelineProductDetail_acceptFee() throws Exception {
		server.reply("repairDetail.action", detailOf(2));
		server.reply("acceptFee.action", "{\"status\":1}");
		MaintainDetailActivity detail = openDetail(2);
		// The first list request asks for page 1 and carries no status, because no filter has been
		// chosen.
		RecordingServer.Request first = server.requests("repairList.action").get(0);
		assertEquals("1", first.get("currentPage"));
		assertEquals(null, first.get("status"));
		assertEquals("R1", server.last("repairDetail.action").get("id"));
		assertTrue(shows(detail, "待确认费用") && shows(detail, "WX001") && shows(detail, "已收到"));
		ListView steps = (ListView) detail.findViewById(R.id.product_status);
		// The second timeline step keeps its place but hides its time (INVISIBLE, not GONE).
		assertEquals(View.INVISIBLE, row(steps, 1).findViewById(R.id.status_item_time).getVisibility());

		click(detail, R.id.maintian_detail);
		DetailActivity product = next(detail, DetailActivity.class);
		assertTrue(shows(product, "SN01") && shows(product, "摄像机") && shows(product, "上海市黄浦区南京路1号"));

		click(detail, R.id.maintian_submit_accpet);
		// At status 2 the accept button asks for confirmation; only the dialog's positive button
		// sends acceptFee.
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		RecordingServer.Request accept = awaitRequest("acceptFee.action");
		// The accept request carries the order id, paymentType 0 and the token set by login, e.g.
		// "R1 0 token-zhang".
		assertEquals("R1 0 token-zhang", accept.get("id") + " " + accept.get("paymentType") + " " + accept.get("token"));
		assertTrue(idleUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
		// Once accepted, the reject button is removed from the layout.
		assertEquals(View.GONE, detail.findViewById(R.id.maintian_submit_reject).getVisibility());
	}

	@Test
	public void j24_rejectFee_thenRate() throws Exception {
		server.reply("repairDetail.action", detailOf(2));
		server.reply("rejectFee.action", "{\"status\":1}");
		server.reply("saveComment.action", "ok");
		MaintainDetailActivity detail = openDetail(2);
		click(detail, R.id.maintian_submit_reject);
		// Rejecting sends at once, with no dialog and an empty reason.
		RecordingServer.Request reject = awaitRequest("rejectFee.action");
		assertEquals("R1", reject.get("id"));
		assertEquals("", reject.get("reason"));
		// After rejecting, the screen offers "评价", and the accept button opens the rating screen
		// instead.
		assertTrue(idleUntil(() -> shows(detail, "评价")));

		click(detail, R.id.maintian_submit_accpet);
		EvaluateActivity rate = next(detail, EvaluateActivity.class);
		((RatingBar) rate.findViewById(R.id.evaluate_rank)).setRating(4);
		type(rate, R.id.evaluate_content, "很快");
		click(rate, R.id.evaluate_submit);
		RecordingServer.Request comment = awaitRequest("saveComment.action");
		// The rating goes out as "4" under evalutionvalue, and the text under evalutiondes.
		assertEquals("R1 4 很快", comment.get("id") + " " + comment.get("evalutionvalue") + " " + comment.get("evalutiondes"));
		// The saveComment reply is the plain text "ok", not JSON, and the rating screen still
		// finishes.
		assertTrue(idleUntil(() -> rate.isFinishing()));
	}

	@Test
	public void j24_finishedOrder_showsDays_reorders_andPicksProducts() throws Exception {
		server.reply("repairDetail.action", detailOf(6));
		MaintainDetailActivity detail = openDetail(6);
		// At status 6 the detail shows the repair time from the start and end times, here 1.5
		// days.
		assertTrue(shows(detail, "维修用时：1.5天"));
		click(detail, R.id.maintian_submit_accpet);
		// At status 6 the accept button starts a new order copied from this one and closes the
		// detail.
		MaintainNewActivity copy = next(detail, MaintainNewActivity.class);
		assertTrue(detail.isFinishing());
		assertTrue(shows(copy, "李四") && shows(copy, "上海市黄浦区") && shows(copy, "IPC-1") && shows(copy, "已添加1个产品")
				&& shows(copy, "上海服务站"));

		// The first detail finished when reordering, so it is opened again to reach the product
		// list.
		detail = openDetail(6);
		click(detail, R.id.maintian_product_list);
		ProductListActivity products = next(detail, ProductListActivity.class);
		ListView list = (ListView) products.findViewById(R.id.maintain_product_list);
		assertEquals(1, list.getCount());
		row(list, 0).findViewById(R.id.maintain_product_layout).performClick();
		MaintainNewActivity form = next(products, MaintainNewActivity.class);
		// Picking a product opens a new order form for it and closes the product list.
		assertTrue(products.isFinishing());
		assertTrue(shows(form, "SN01") && shows(form, "已添加1个产品") && shows(form, "13800000000"));
	}

	@Test
	public void filter_draftsStayLocal_allAddsServerRowsWithoutStatus() throws Exception {
		// A local draft (status 0) is written to the database before the screen is built, so it is
		// listed next to the server row.
		MaintainItem draft = new MaintainItem();
		draft.setID("D1");
		draft.setStatus(0);
		DataHelper.getInstance(RuntimeEnvironment.getApplication()).insertMaintain(draft);
		login("zhang");
		server.reply("repairList.action", listOf(4));
		ActivityController<MaintainActivity> screen = Robolectric.buildActivity(MaintainActivity.class).setup();
		MaintainActivity list = screen.get();
		assertTrue(idleUntil(() -> rows(list).getCount() == 2));
		assertTrue(shows(list, "D1") && shows(list, "维修中"));

		shadowOf(list).clickMenuItem(R.id.action_filter);
		pick("草稿");
		// The draft filter shows only local drafts and sends no request, so the list request count
		// stays 1.
		assertEquals(1, rows(list).getCount());
		assertEquals(1, server.requests("repairList.action").size());
		shadowOf(list).clickMenuItem(R.id.action_filter);
		pick("维修中");
		assertTrue(idleUntil(() -> shows(list, "WX001") && rows(list).getCount() == 1));
		// Filter "维修中" sends status "04".
		assertEquals("04", server.last("repairList.action").get("status"));
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.pull_refresh_list);
		// Pulling the list down by 400 px refreshes it with the current filter, not the unfiltered
		// list.
		assertEquals("04", sends("repairList.action", () -> drag(pull, 10, 410)).get("status"));
		assertTrue(idleUntil(() -> !pull.isRefreshing()));
		assertTrue(rows(list).getCount() == 1 && !shows(list, "D1"));
		// A full stop and restart must keep the chosen filter: the draft stays hidden and one
		// server row remains.
		screen.pause().stop().restart().start().resume();
		assertTrue(idleUntil(() -> !list.findViewById(R.id.view_loading).isShown()));
		assertTrue(rows(list).getCount() == 1 && !shows(list, "D1"));
		shadowOf(list).clickMenuItem(R.id.action_filter);
		pick("全部");
		assertTrue(idleUntil(() -> rows(list).getCount() == 2));
		// "全部" drops the status parameter and shows the draft together with the server row.
		assertEquals(null, server.last("repairList.action").get("status"));
	}

	@Test
	public void list_replyAfterLeavingTheScreen_doesNotCrash() throws Exception {
		replyAfterLeaving(MaintainActivity.class);
	}

	@Test
	public void statusTextColourAndFilterIndex_match() {
		Context c = RuntimeEnvironment.getApplication();
		String[] filter = MaintainItem.getMaintainFilter(c);
		// Expected colour per status 0 to 6, in the order of the filter array's first seven
		// entries.
		int[] colours = { R.color.red, R.color.red1, R.color.green, R.color.blue, R.color.orange, R.color.green_500, R.color.grey };
		MaintainItem item = new MaintainItem();
		for (int s = 0; s <= 6; s++) {
			item.setStatus(s);
			assertEquals(filter[s], c.getString(item.getStatusDesID()));
			assertEquals(colours[s], item.getColorID());
		}
		// The filter array has one entry past the last status, index 7, for "all".
		assertEquals(c.getString(R.string.maintian_txt_status_all), filter[7]);
		// Statuses outside 0 to 6 fall back to the "none" text and the black_20 colour.
		for (int s : new int[] { -1, 7 }) {
			item.setStatus(s);
			assertEquals(R.string.maintian_txt_status_none, item.getStatusDesID());
			assertEquals(R.color.black_20, item.getColorID());
		}
	}

	@Test
	public void draftTables_keepEachOrdersProductsAndPictures() {
		DataHelper db = DataHelper.getInstance(RuntimeEnvironment.getApplication());
		MaintainItem one = new MaintainItem();
		one.setID("D1");
		MaintainItem two = new MaintainItem();
		two.setID("D2");
		MaintainItem.ProductInfo a = product("IPC-1", "SN01");
		a.setID("D1");
		a.getPictureList().add("/p/a.png");
		a.getPictureList().add("/p/b.png");
		MaintainItem.ProductInfo b = product("IPC-2", "SN02");
		b.setID("D2");
		// Products are tied to their order by ID: a belongs to D1 with two pictures, b to D2 with
		// none.
		assertTrue(db.insertMaintain(one) && db.insertMaintain(two) && db.insertMaintainProduct(a) && db.insertMaintainProduct(b));
		// Picture paths are read back in insertion order.
		assertEquals(Arrays.asList("/p/a.png", "/p/b.png"), db.getMaintainList().get(0).getProductList().get(0).getPictureList());
		assertTrue(db.getMaintainList().get(1).getProductList().get(0).getPictureList().isEmpty());
		two.setIconUrl("file:///p/b.png");
		assertTrue(db.updateMaintain(two));
		assertEquals("file:///p/b.png", db.getMaintainList().get(1).getIconUrl());
		// Deleting an order and deleting its products are separate calls; afterwards D2 is at
		// index 0 and still has its product.
		assertTrue(db.deleteMaintain(one) && db.deleteMaintainProduct(one));
		assertEquals(1, db.getMaintainList().size());
		assertEquals("SN02", db.getMaintainList().get(0).getProductList().get(0).getSerialNumber());
	}

	@Test
	public void repairDays_roundDownToHalfDays() {
		MaintainItem item = new MaintainItem();
		// Each DAYS row holds start time, end time and the expected text; the end time is the
		// failure message, to identify the row.
		for (String[] c : DAYS) {
			item.setDealStartTime(c[0]);
			item.setDealEndTime(c[1]);
			assertEquals(c[1], c[2], item.getDetailTime().toString());
		}
	}
}
