/*
 * Drives the open-box inspection screens under Robolectric with canned replies per action. It
 * covers composing a record with several products, editing and discarding products, and saving as
 * a draft. It also covers deleting drafts, submitting, list filtering that mixes drafts with
 * server pages, the detail timeline, and the rating intent. The mList controller is set by
 * openList and read by backToList and rows, so each UI test calls openList first. The last tests
 * check status text and colour, the draft tables in DataHelper, and the order in which the product
 * and record forms validate.
 */
package com.talberel.service.module.openbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.duobgo.ui.pulltorefresh.PullToRefreshListView;
import com.talberel.service.R;
import com.talberel.service.RecordingServer;
import com.talberel.service.common.FileRequest;
import com.talberel.service.db.DataHelper;
import com.talberel.service.module.DetailActivity;
import com.talberel.service.module.OrderTestBase;
import com.talberel.service.module.ResourceManager;
import com.talberel.service.module.StatusDetailActivity;
import com.talberel.service.qrscan.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.Function;

public class OpenBoxJobsTest extends OrderTestBase {

	/**
	 * Controller of the list screen opened by openList; null until then.
	 */
	private ActivityController<OpenBoxActivity> mList;

	/**
	 * The list reply is a function of the request, so a test can answer filtered and unfiltered
	 * requests differently.
	 */
	private OpenBoxActivity openList(Function<RecordingServer.Request, String> listReply) {
		login("zhang");
		replyProductLines();
		server.reply("action_KxService_kxList.action", listReply);
		mList = Robolectric.buildActivity(OpenBoxActivity.class).setup();
		return mList.get();
	}

	/** The user is back on the list: it gets the result and resumes. */
	private void backToList(Activity child) {
		// The result is delivered while the list is stopped, and only then is the list restarted
		// and resumed. Its resume-time reload therefore runs after the result, as when a user
		// comes back.
		mList.pause().stop();
		giveResult(mList.get(), child);
		mList.restart().start().resume();
		idle();
	}

	private ListView rows() {
		// Finds the ListView inside the openbox_content container.
		return find(mList.get().findViewById(R.id.openbox_content), ListView.class);
	}

	/** Opens the product screen to add (row < 0) or edit a product of the record. */
	private ProductNewActivity openProduct(OpenBoxNewActivity box, int row) throws Exception {
		// A negative row taps the add button; otherwise the existing row is clicked, with position
		// and id both set to row.
		if (row < 0) {
			box.findViewById(R.id.openbox_new_add).performClick();
		} else {
			ListView list = (ListView) box.findViewById(R.id.open_box_new_list);
			list.performItemClick(row(list, row), row, row);
		}
		ProductNewActivity product = next(box, ProductNewActivity.class);
		// Waits until two product lines are loaded, so spinner positions 0 and 1 exist for pick.
		assertTrue(idleUntil(() -> ResourceManager.getInstance().getProductLine().length == 2));
		return product;
	}

	private void submitProduct(OpenBoxNewActivity box, ProductNewActivity product) {
		product.findViewById(R.id.openbox_product_submit).performClick();
		// A form that fails its checks stays open, so this assert fails before any result is
		// handed back.
		assertTrue(product.isFinishing());
		giveResult(box, product);
	}

	@Test
	public void j21_composeSaveReopenSubmitAndDeleteDrafts() throws Exception {
		server.reply("action_KxService_saveKx.action", "{\"status\":1}");
		OpenBoxActivity list = openList(r -> "{\"status\":3}");
		shadowOf(list).clickMenuItem(R.id.action_add);
		OpenBoxNewActivity box = next(list, OpenBoxNewActivity.class);
		box.findViewById(R.id.openbox_submit).performClick();
		// A record cannot be submitted without products.
		assertEquals("请至少添加一个产品", ShadowToast.getTextOfLatestToast());

		ProductNewActivity product = openProduct(box, -1);
		type(product, R.id.openbox_product_type, "摄像机");
		scan(product, R.id.product_serialnumber_scan, "SN001");
		scan(product, R.id.product_code_scan, "1000-A");
		click(product, R.id.product_serialnumber_scan);
		// Scanning again and returning an empty Intent from CaptureActivity must leave the serial
		// and code already scanned unchanged.
		answer(product, CaptureActivity.class, Activity.RESULT_OK, new Intent());
		assertEquals("SN001|1000-A", text(product, R.id.openbox_product_serialnumber) + "|"
				+ text(product, R.id.openbox_product_code));
		product.findViewById(R.id.openbox_item_spinner).performClick();
		// Position 1 is the second product line; it is sent later as productLine "L2".
		pick(1);
		type(product, R.id.openbox_product_des, "屏幕碎裂");
		product.findViewById(R.id.product_new_add).performClick();
		String picture = pickPictures(product, "p1.png").get(0);
		submitProduct(box, product);
		product = openProduct(box, -1);
		type(product, R.id.openbox_product_type, "硬盘");
		type(product, R.id.openbox_product_serialnumber, "SN002");
		type(product, R.id.openbox_product_code, "C2");
		product.findViewById(R.id.openbox_item_spinner).performClick();
		pick(0);
		submitProduct(box, product);
		assertEquals("已添加2个产品", text(box, R.id.openbox_new_info));
		// Opens the first product for editing; its serial shows it is the SN001 product.
		product = openProduct(box, 0);
		assertEquals("SN001", text(product, R.id.openbox_product_serialnumber));
		type(product, R.id.openbox_product_type, "摄像机X");
		submitProduct(box, product);
		ListView products = (ListView) box.findViewById(R.id.open_box_new_list);
		// After the edit, the changed product is listed at row 1, so row 0 now holds the SN002
		// product.
		assertEquals("摄像机X", ((TextView) row(products, 1).findViewById(R.id.openbox_product_type)).getText());
		// Checking row 0 starts the action mode; discarding removes that SN002 product, and only
		// the edited one is submitted later.
		products.setItemChecked(0, true);
		idle();
		box.mActionMode.getMenu().performIdentifierAction(R.id.menu_discard, 0);
		idle();
		assertEquals("已添加1个产品", text(box, R.id.openbox_new_info));

		// Fills the address with phone "138"; the submit below expects "张三;138;北京市西城区;长安街1号".
		fillAddress(box, "138");
		box.findViewById(R.id.openbox_save).performClick();
		assertEquals("已保存为草稿", ShadowToast.getTextOfLatestToast());
		// Adds a second bare draft straight to the database, so the list shows two drafts.
		draft("D2");
		backToList(box);
		assertTrue(idleUntil(() -> rows().getAdapter().getCount() == 2 && shows(list, "草稿")));
		// Row 1 is the D2 draft; its long-press menu offers delete and edit, and index 0 deletes
		// it from the database.
		assertTrue(row(rows(), 1).findViewById(R.id.openbox_item_layout).performLongClick());
		assertEquals("[删除, 编辑]", dialogItems().toString());
		pick(0);
		assertEquals(1, rows().getAdapter().getCount());
		assertEquals(0, DataHelper.getInstance(list).getOpenBoxCount("D2"));

		row(rows(), 0).findViewById(R.id.openbox_item_layout).performClick();
		OpenBoxNewActivity draft = next(list, OpenBoxNewActivity.class);
		assertEquals("北京市西城区", text(draft, R.id.address_content_des));
		// sends performs the click and returns the saveKx request it produced.
		JSONObject sent = new JSONObject(sends("saveKx.action", draft.findViewById(R.id.openbox_submit)::performClick).get("jsondata"));
		JSONObject p = sent.getJSONArray("productInfo").getJSONObject(0);
		assertEquals(1, sent.getJSONArray("productInfo").length());
		// Five product fields are joined with '|': edited type, description, the second line "L2",
		// scanned serial and code.
		assertEquals("摄像机X|屏幕碎裂|L2|SN001|1000-A", p.getString("type") + "|" + p.getString("productDes") + "|"
				+ p.getString("productLine") + "|" + p.getString("serialNumber") + "|" + p.getString("productCode"));
		// The icon is "JPG," followed by FileRequest's encoding of the picked file.
		assertEquals(new JSONArray().put("JPG," + FileRequest.getFileParameter(picture)).toString(),
				p.getJSONArray("productIcon").toString());
		assertEquals("zhang|token-zhang|张三;138;北京市西城区;长安街1号", sent.getString("username") + "|"
				+ sent.getString("token") + "|" + sent.getString("address"));
		assertTrue(idleUntil(draft::isFinishing));
		// A successful submit closes the form and removes the submitted draft from the database.
		assertTrue(DataHelper.getInstance(list).getOpenBoxList().isEmpty());
	}

	/**
	 * Inserts a bare status-0 record, which the list shows as "草稿", and asserts the insert worked.
	 */
	private static void draft(String id) {
		OpenBoxItem draft = new OpenBoxItem();
		draft.setID(id);
		draft.setStatus(0);
		assertTrue(DataHelper.getInstance(RuntimeEnvironment.getApplication()).insertOpenBox(draft));
	}

	@Test
	public void j22_draftsAndServerRecordsFilterDetailTimelineAndRate() throws Exception {
		draft("D1");
		// Detail reply with three timeline steps; the last one has empty createTime and
		// flowDescription.
		server.reply("action_KxService_kxDetail.action", "{\"status\":1,\"baseInfo\":{\"status\":4,\"address\":\"张三;138;北京市西城区;"
				+ "长安街1号\",\"productCode\":\"1000-A\",\"modelType\":\"摄像机\",\"serialNumber\":\"SN001\",\"productDescription\":"
				+ "\"屏幕碎裂\",\"productLine\":\"L1\",\"productLineCnName\":\"监控\",\"productLineEnName\":\"CCTV\"},\"fileList\":[],"
				+ "\"detailList\":[{\"statusName\":\"提交\",\"createTime\":\"2015-01-01 10:00\",\"flowDescription\":\"等待审核\",\"status\":10},"
				+ "{\"statusName\":\"审核\",\"createTime\":\"2015-01-02 10:00\",\"flowDescription\":\"审核通过\",\"status\":1},"
				+ "{\"statusName\":\"完成\",\"createTime\":\"\",\"flowDescription\":\"\",\"status\":5}]}");
		// Unfiltered requests get two server rows and filtered ones only K31, so the list shows
		// three rows at first and one when filtered.
		OpenBoxActivity list = openList(r -> r.get("status") == null ? page("K", 1, "31,4", "32,1") : page("K", 1, "31,4"));
		assertTrue(idleUntil(() -> rows().getAdapter().getCount() == 3 && shows(list, "草稿") && shows(list, "待评价")));
		shadowOf(list).clickMenuItem(R.id.action_filter);
		// Filter position 3 sends status "04".
		assertEquals("04", sends("kxList.action", () -> pick(3)).get("status"));
		assertTrue(idleUntil(() -> rows().getAdapter().getCount() == 1 && shows(list, "K31")));
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.pull_refresh_list);
		assertEquals("04", sends("kxList.action", () -> drag(pull, 10, 410)).get("status"));
		assertTrue(idleUntil(() -> !pull.isRefreshing()));
		assertTrue(rows().getAdapter().getCount() == 1 && shows(list, "K31"));
		mList.pause().stop().restart().start().resume();
		assertTrue(idleUntil(() -> !list.findViewById(R.id.view_loading).isShown()));
		assertTrue(rows().getAdapter().getCount() == 1 && shows(list, "K31"));
		// The next two picks add one request in total: the draft filter fetches nothing, and "all"
		// fetches once.
		int before = server.requests("kxList.action").size();
		shadowOf(list).clickMenuItem(R.id.action_filter);
		pick(0);
		assertTrue(shows(list, "草稿") && rows().getAdapter().getCount() == 1);
		shadowOf(list).clickMenuItem(R.id.action_filter);
		// The last position, "全部", sends no status and brings back the draft and both server rows.
		assertNull(sends("kxList.action", () -> pick(5)).get("status"));
		assertTrue(idleUntil(() -> rows().getAdapter().getCount() == 3));
		assertEquals(before + 1, server.requests("kxList.action").size());

		// Row 0 is the draft, so row 1 is K31, whose detail is requested with id "31".
		row(rows(), 1).findViewById(R.id.openbox_item_layout).performClick();
		OpenBoxDetailActivity detail = next(list, OpenBoxDetailActivity.class);
		assertTrue(idleUntil(() -> shows(detail, "审核通过")));
		assertEquals("31", server.last("kxDetail.action").get("id"));
		assertTrue(shows(detail, "提交") && shows(detail, "K31") && detail.findViewById(R.id.product_action).isShown());
		ListView steps = (ListView) detail.findViewById(R.id.product_status);
		// The third step has an empty time, which is hidden but keeps its space.
		assertEquals(View.INVISIBLE, row(steps, 2).findViewById(R.id.status_item_time).getVisibility());
		row(steps, 1).findViewById(R.id.status_item_conetnt).performClick();
		StatusDetailActivity step = next(detail, StatusDetailActivity.class);
		assertTrue(shows(step, "2015-01-02 10:00") && shows(step, "审核通过"));
		// Row 1's view is reused to render step 2; tapping that step, with no time or text, starts
		// nothing.
		steps.getAdapter().getView(2, row(steps, 1), steps).findViewById(R.id.status_item_conetnt).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
		detail.findViewById(R.id.openbox_detail).performClick();
		DetailActivity full = next(detail, DetailActivity.class);
		assertTrue(shows(full, "摄像机") && shows(full, "SN001") && shows(full, "1000-A") && shows(full, "监控")
				&& shows(full, "北京市西城区长安街1号"));
		detail.findViewById(R.id.product_action).performClick();
		Intent rate = shadowOf(detail).getNextStartedActivity();
		// The rating action starts a screen with type "openbox" and the record id.
		assertEquals("openbox|31", rate.getStringExtra("type") + "|" + rate.getStringExtra("id"));
	}

	@Test
	public void itemsShowTheirStatusTextAndColour_filterIndexSendsStatusCode() throws Exception {
		draft("D1");
		// Unfiltered requests return six server rows; with the draft that makes seven.
		OpenBoxActivity list = openList(r -> r.get("status") == null ? page("K", 1, "1,1", "2,2", "4,4", "5,5", "10,10", "3,3")
				: "{\"status\":3}");
		assertTrue(idleUntil(() -> rows().getAdapter().getCount() == 7));
		// Expected text per row: the draft first, then server statuses 1, 2, 4, 5, 10 and 3 in
		// reply order, where 3 has no text of its own.
		String[] texts = { "草稿", "审核中", "处理中", "待评价", "已完成", "已提交", "未知状态" };
		int[] colours = { R.color.red, R.color.red1, R.color.green, R.color.green_500, R.color.grey, R.color.black_20,
				R.color.black_20 };
		for (int i = 0; i < 7; i++) {
			TextView status = (TextView) row(rows(), i).findViewById(R.id.openbox_item_status);
			assertEquals(texts[i], status.getText().toString());
			// Colours are compared as resolved colour values, since the view holds no resource
			// ids.
			assertEquals(list.getResources().getColor(colours[i]), status.getCurrentTextColor());
		}
		shadowOf(list).clickMenuItem(R.id.action_filter);
		assertEquals("[草稿, 审核中, 处理中, 待评价, 已完成, 全部]", dialogItems().toString());
		StringBuilder sent = new StringBuilder();
		// The first pick uses the menu opened above; later picks reopen it. Positions 1, 2 and 4
		// send "01", "02" and "05".
		for (int which : new int[] { 1, 2, 4 }) {
			if (which > 1) {
				shadowOf(list).clickMenuItem(R.id.action_filter);
			}
			sent.append(sends("kxList.action", () -> pick(which)).get("status")).append(' ');
		}
		assertEquals("01 02 05 ", sent.toString());
	}

	@Test
	public void draftTablesSaveReloadUpdateAndDelete() {
		DataHelper db = DataHelper.getInstance(RuntimeEnvironment.getApplication());
		OpenBoxItem box = new OpenBoxItem();
		box.setID("B1");
		box.setStatus(0);
		box.setUser("张三");
		box.setPhone("138");
		box.setRegion("北京市西城区");
		box.setAddress("1号");
		box.setCurrentHandlerTime("2015-01-01 10:00:00");
		box.setIconUrl("file:///a.png");
		assertTrue(db.insertOpenBox(box));
		draft("B2");
		// B1 gets two products and B2 one, each with the same two picture paths.
		for (String id : new String[] { "B1", "B1", "B2" }) {
			OpenBoxItem.ProductInfo p = new OpenBoxItem.ProductInfo();
			p.setID(id);
			p.setType("T" + id);
			p.setSerialNumber("S");
			p.setProductCode("C");
			p.setProductLine("L1");
			p.setProjectDes("D");
			p.getPictureList().addAll(Arrays.asList("/a.png", "/b.png"));
			assertTrue(db.insertOpenBoxProduct(p));
		}
		OpenBoxItem read = db.getOpenBoxList().get(0);
		assertEquals("B1|0|张三|138|北京市西城区|1号|2015-01-01 10:00:00|file:///a.png", read.getID() + "|" + read.getStatus() + "|"
				+ read.getUser() + "|" + read.getPhone() + "|" + read.getRegion() + "|" + read.getAddress() + "|"
				+ read.getCurrentHandlerTime() + "|" + read.getIconUrl());
		assertEquals(2, read.getProductList().size());
		// The second product of B1 must come back with every field and both picture paths in
		// order.
		OpenBoxItem.ProductInfo p = read.getProductList().get(1);
		assertEquals("TB1|S|C|L1|D|[/a.png, /b.png]", p.getType() + "|" + p.getSerialNumber() + "|" + p.getProductCode() + "|"
				+ p.getProductLine() + "|" + p.getProjectDes() + "|" + p.getPictureList());
		assertEquals(1, db.getOpenBoxList().get(1).getProductList().size());
		// getOpenBoxCount gives 1 for the stored B1 and 0 for the unknown B3.
		assertEquals(1, db.getOpenBoxCount("B1"));
		assertEquals(0, db.getOpenBoxCount("B3"));

		box.setUser("李四");
		box.setRegion("上海市");
		// Updating a record changes its fields but neither duplicates it nor touches its two
		// products.
		assertTrue(db.updateOpenBox(box));
		read = db.getOpenBoxList().get(0);
		assertEquals("李四|上海市|2|1", read.getUser() + "|" + read.getRegion() + "|" + read.getProductList().size() + "|"
				+ db.getOpenBoxCount("B1"));
		// Record and products are deleted separately; afterwards only B2 remains and B1 has no
		// products.
		assertTrue(db.deleteOpenBox(box) && db.deleteOpenBoxProduct(box));
		assertEquals(1, db.getOpenBoxList().size());
		assertEquals("B2", db.getOpenBoxList().get(0).getID());
		assertTrue(db.getOpenBoxProductList("B1").isEmpty());
	}

	@Test
	public void productAndRecordChecksRunInOrder_failedSubmitKeepsTheForm() throws Exception {
		// Status 0 is treated as failure here: the form shows "提交失败" and stays open.
		server.reply("action_KxService_saveKx.action", "{\"status\":0}");
		OpenBoxActivity list = openList(r -> "{\"status\":3}");
		shadowOf(list).clickMenuItem(R.id.action_add);
		OpenBoxNewActivity box = next(list, OpenBoxNewActivity.class);
		ProductNewActivity product = openProduct(box, -1);
		View submit = product.findViewById(R.id.openbox_product_submit);
		// Each click shows only the first failing check, in this order: type, serial, code, code
		// equal to serial, then product line.
		submit.performClick();
		assertEquals("请输入产品类别", error(product, R.id.openbox_product_type));
		type(product, R.id.openbox_product_type, "摄像机");
		submit.performClick();
		assertEquals("请输入产品编号", error(product, R.id.openbox_product_serialnumber));
		type(product, R.id.openbox_product_serialnumber, "SN1");
		submit.performClick();
		assertEquals("请输入产品型号", error(product, R.id.openbox_product_code));
		type(product, R.id.openbox_product_code, "SN1");
		submit.performClick();
		// The code "SN1" equals the serial and is rejected, then replaced with "C1".
		assertEquals("产品型号不能与产品编号相同", error(product, R.id.openbox_product_code));
		type(product, R.id.openbox_product_code, "C1");
		submit.performClick();
		// A missing product line is shown as text on the screen, not as a field error.
		assertTrue(shows(product, "请选择产品线"));
		product.findViewById(R.id.openbox_item_spinner).performClick();
		pick(0);
		submitProduct(box, product);

		submit = box.findViewById(R.id.openbox_submit);
		// Runs the address checks with submit, after which only the address detail is still
		// missing.
		checkAddressPart(box, submit, 0);
		type(box, R.id.address_detail, "1号");
		JSONObject sent = new JSONObject(sends("saveKx.action", submit::performClick).get("jsondata"));
		// Line position 0 is sent as productLine "L1".
		assertEquals("L1", sent.getJSONArray("productInfo").getJSONObject(0).getString("productLine"));
		assertTrue(idleUntil(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(box.isFinishing());
	}
}
