/*
 * Drives the LC repair order screens against the recording server and the local draft database.
 * One path builds a new order with products, a customer requirement, a return address and a
 * region, then checks the saveRepair request it posts; another saves, edits and deletes a local
 * draft. openDetail opens an order in a chosen status and checks the accept-fee, reject-fee, rate,
 * reorder and filter flows. The remaining tests compare LC statuses and filters with repair
 * orders, check the draft tables directly, and check the repair-day text from a table of start and
 * end times.
 */
package com.talberel.service.module.lcwx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.talberel.service.R;
import com.talberel.service.RecordingServer;
import com.talberel.service.db.DataHelper;
import com.talberel.service.module.AddressActivity;
import com.talberel.service.module.AddressItem;
import com.talberel.service.module.DetailActivity;
import com.talberel.service.module.EvaluateActivity;
import com.talberel.service.module.OrderTestBase;
import com.talberel.service.module.maintain.MaintainItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class LcJobsTest extends OrderTestBase {

	@Test
	public void j25_composeWithRequirementReturnAddressAndRegion_submits() throws Exception {
		login("zhang");
		// The list's reply carries no orders; only the form and its submit are under test.
		server.reply("repairList.action", "{\"status\":3}");
		server.reply("saveRepair.action", "{\"status\":1}");
		LcActivity list = Robolectric.buildActivity(LcActivity.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.action_add);
		LcNewActivity form = next(list, LcNewActivity.class);
		// Submitting with no product is refused with a toast.
		click(form, R.id.maintian_submit);
		assertEquals(form.getString(R.string.maintian_txt_product_null), ShadowToast.getTextOfLatestToast());

		click(form, R.id.maintian_new_add);
		ProductNewActivity product = next(form, ProductNewActivity.class);
		type(product, R.id.maintian_product_serialnumber, "SN01");
		click(product, R.id.openbox_product_submit);
		// A product with a serial number but no type is refused with an error on the type field.
		assertEquals(form.getString(R.string.unhealthy_txt_product_type_fail), error(product, R.id.maintian_product_type));
		type(product, R.id.maintian_product_type, "IPC-1");
		click(product, R.id.openbox_product_submit);
		// Returns the product screen's result to the form, which then counts one product.
		giveResult(form, product);
		assertTrue(shows(form, "IPC-1") && shows(form, "已添加1个产品"));

		click(form, R.id.maintain_req_item_spinner);
		pick("换货");
		click(form, R.id.take_address_import);
		AddressItem returnTo = new AddressItem();
		returnTo.setPhone("13900000000");
		// The imported address holds its parts joined by ';', and the form shows them
		// concatenated.
		returnTo.setAddressExtend("上海市黄浦区;南京路1号");
		answer(form, AddressActivity.class, Activity.RESULT_OK, new Intent().putExtra("address_item_data", returnTo));
		assertTrue(shows(form, "上海市黄浦区南京路1号") && shows(form, "13900000000"));
		type(form, R.id.address_name, "王五");
		type(form, R.id.address_phone, "13800000000");
		type(form, R.id.address_detail, "长安街1号");
		// The region picker asks for three levels in turn, province, city and district, and shows
		// them joined.
		click(form, R.id.address_content_layout);
		pick("北京市");
		pick("北京市");
		pick("东城区");
		assertTrue(shows(form, "北京市东城区"));
		click(form, R.id.maintian_submit);

		RecordingServer.Request sent = awaitRequest("saveRepair.action");
		// isLc is "1" for these orders, mark carries the chosen requirement, and reAddress is the
		// imported return address.
		assertEquals("1 换货 上海市黄浦区南京路1号", sent.get("isLc") + " " + sent.get("mark") + " " + sent.get("reAddress"));
		JSONObject json = new JSONObject(sent.get("jsondata"));
		// The delivery address is sent as name, phone, region and street joined by ';'.
		assertEquals("王五;13800000000;北京市东城区;长安街1号", json.getString("address"));
		// The express field holds the return address's phone, not an express number.
		assertEquals("13900000000 lechange", json.getString("express") + " " + json.getString("stationName"));
		JSONObject p = json.getJSONArray("productInfo").getJSONObject(0);
		// The product line is expected to be "17" for every LC product.
		assertEquals("IPC-1 SN01 17", p.getString("type") + " " + p.getString("serialNumber") + " " + p.getString("productLine"));
		assertTrue(idleUntil(() -> form.isFinishing()));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Builds a product as the product screen would return it, with only type and serial number
	 * set.
	 */
	static LcItem.ProductInfo product(String type, String serial) {
		LcItem.ProductInfo p = new LcItem.ProductInfo();
		p.setType(type);
		p.setSerialNumber(serial);
		return p;
	}

	/** Opens the draft in the list's first row, as a tap does. */
	static LcNewActivity reopen(LcActivity list) {
		// A tap on a draft row opens it in the form again instead of opening a detail screen.
		row(rows(list), 0).findViewById(R.id.maintian_item_layout).performClick();
		return next(list, LcNewActivity.class);
	}

	@Test
	public void j25_saveDraft_reopenChangeRequirement_thenDelete() throws Exception {
		login("zhang");
		server.reply("repairList.action", "{\"status\":3}");
		ActivityController<LcActivity> screen = Robolectric.buildActivity(LcActivity.class).setup();
		LcActivity list = screen.get();
		shadowOf(list).clickMenuItem(R.id.action_add);
		LcNewActivity form = next(list, LcNewActivity.class);
		click(form, R.id.maintian_new_add);
		// Stands in for the product screen by answering its result directly.
		answer(form, ProductNewActivity.class, Activity.RESULT_OK, new Intent().putExtra("DATA", product("IPC-1", "SN01")));
		click(form, R.id.maintain_req_item_spinner);
		pick("退货");
		type(form, R.id.maintian_readdress, "北京市东城区1号");
		type(form, R.id.maintian_expressnum, "SF123");
		// Saving keeps the order as a local draft without any server call.
		click(form, R.id.maintian_save);
		assertEquals(form.getString(R.string.unhealthy_txt_save_suceess), ShadowToast.getTextOfLatestToast());
		giveResult(list, form);
		// Pausing and resuming the list makes it reload, and the saved draft shows as 草稿.
		screen.pause().resume();
		assertTrue(idleUntil(() -> shows(list, "草稿")));

		LcNewActivity again = reopen(list);
		assertTrue(shows(again, "退货") && shows(again, "北京市东城区1号") && shows(again, "IPC-1") && shows(again, "SF123"));
		click(again, R.id.maintain_req_item_spinner);
		pick("换货");
		type(again, R.id.maintian_readdress, "上海市黄浦区2号");
		click(again, R.id.maintian_save);
		giveResult(list, again);
		screen.pause().resume();
		// Saving the reopened draft updates it in place, so the list still holds one row.
		assertTrue(idleUntil(() -> rows(list).getCount() == 1));
		LcNewActivity third = reopen(list);
		assertTrue(shows(third, "换货") && shows(third, "上海市黄浦区2号"));

		// A long click opens a menu; choosing 删除 removes the row and the database entry.
		assertTrue(row(rows(list), 0).findViewById(R.id.maintian_item_layout).performLongClick());
		pick("删除");
		assertEquals(0, rows(list).getCount());
		assertTrue(DataHelper.getInstance(list).getLcwxList().isEmpty());
	}

	/**
	 * Holds the list that openDetail opened so later steps can use its menu.
	 */
	private LcActivity mList;

	/** Opens the LC list with order R1 in this state and taps it. */
	LcDetailActivity openDetail(int status) throws Exception {
		login("zhang");
		server.reply("repairList.action", listOf(status));
		server.reply("repairDetail.action", detailOf(status));
		LcActivity list = mList = Robolectric.buildActivity(LcActivity.class).setup().get();
		assertTrue(idleUntil(() -> shows(list, "WX001")));
		row(rows(list), 0).findViewById(R.id.maintian_item_layout).performClick();
		LcDetailActivity detail = next(list, LcDetailActivity.class);
		assertTrue(idleUntil(() -> shows(detail, "已收到")));
		return detail;
	}

	@Test
	public void j26_listWithIsLc_detailWithRequirement_acceptFee_filter() throws Exception {
		server.reply("acceptFee.action", "{\"status\":1}");
		LcDetailActivity detail = openDetail(2);
		// LC list requests carry islc=1.
		assertEquals("1", server.last("repairList.action").get("islc"));
		assertTrue(shows(detail, "待确认费用"));
		click(detail, R.id.maintian_detail);
		DetailActivity product = next(detail, DetailActivity.class);
		assertTrue(shows(product, "SN01") && shows(product, "维修") && shows(product, "北京市东城区1号"));
		// The express field of an lc record is its return phone; it has no express number or station.
		assertTrue(shows(product, "回寄联系电话") && shows(product, "顺丰"));
		assertFalse(shows(product, "快递单号") || shows(product, "服务网点") || shows(product, "上海服务站"));

		click(detail, R.id.maintian_submit_accpet);
		// Payment type index 1 in the picker is sent as paymentType "1".
		pick(detail.getResources().getStringArray(R.array.pay_type)[1]);
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		RecordingServer.Request accept = awaitRequest("acceptFee.action");
		assertEquals("R1 1", accept.get("id") + " " + accept.get("paymentType"));
		assertTrue(idleUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));

		shadowOf(mList).clickMenuItem(R.id.action_filter);
		pick("待确认费用");
		assertTrue(idleUntil(() -> server.requests("repairList.action").size() == 2));
		// Filtering by 待确认费用 sends status "02", and islc stays "1".
		assertEquals("02 1", server.last("repairList.action").get("status") + " " + server.last("repairList.action").get("islc"));
		// Pulling the list down refreshes with the same status filter.
		assertEquals("02", sends("repairList.action", () -> drag(mList.findViewById(R.id.pull_refresh_list), 10, 410)).get("status"));
	}

	@Test
	public void j26_rejectFee_thenRate() throws Exception {
		server.reply("rejectFee.action", "{\"status\":1}");
		LcDetailActivity detail = openDetail(2);
		click(detail, R.id.maintian_submit_reject);
		RecordingServer.Request reject = awaitRequest("rejectFee.action");
		assertEquals("R1", reject.get("id"));
		// Rejecting sends no reason, so the reason field is empty.
		assertEquals("", reject.get("reason"));
		// After a rejection the accept button turns into 评价, which opens the rating screen for
		// this order.
		assertTrue(idleUntil(() -> shows(detail, "评价")));
		click(detail, R.id.maintian_submit_accpet);
		Intent rate = shadowOf(detail).getNextStartedActivity();
		assertEquals(EvaluateActivity.class.getName(), rate.getComponent().getClassName());
		assertEquals("maintain R1", rate.getStringExtra("type") + " " + rate.getStringExtra("id"));
	}

	@Test
	public void j26_finishedOrder_showsDays_reorders_andPicksProducts() throws Exception {
		// For a finished order the detail shows the repair days, and the accept button starts a
		// new order copied from it.
		LcDetailActivity detail = openDetail(6);
		assertTrue(shows(detail, "维修用时：1.5天"));
		click(detail, R.id.maintian_submit_accpet);
		LcNewActivity copy = next(detail, LcNewActivity.class);
		assertTrue(shows(copy, "李四") && shows(copy, "上海市黄浦区") && shows(copy, "已添加1个产品"));

		// Opened again because the first detail screen has already led to the copied form.
		detail = openDetail(6);
		click(detail, R.id.maintian_product_list);
		ProductListActivity products = next(detail, ProductListActivity.class);
		row((ListView) products.findViewById(R.id.maintain_product_list), 0).findViewById(R.id.maintain_product_layout).performClick();
		LcNewActivity form = next(products, LcNewActivity.class);
		assertTrue(shows(form, "SN01") && shows(form, "已添加1个产品") && shows(form, "13800000000"));
	}

	@Test
	public void list_replyAfterLeavingTheScreen_doesNotCrash() throws Exception {
		// A list reply that arrives after the screen is gone must not crash the app.
		replyAfterLeaving(LcActivity.class);
	}

	@Test
	public void statusAndFilter_sameAsRepairOrders() {
		Context c = RuntimeEnvironment.getApplication();
		assertEquals(Arrays.asList(MaintainItem.getMaintainFilter(c)), Arrays.asList(LcItem.getMaintainFilter(c)));
		LcItem lc = new LcItem();
		MaintainItem repair = new MaintainItem();
		// Statuses -1 through 7 must map to the same text and color resources as repair orders.
		for (int s = -1; s <= 7; s++) {
			lc.setStatus(s);
			repair.setStatus(s);
			assertEquals(repair.getStatusDesID(), lc.getStatusDesID());
			assertEquals(repair.getColorID(), lc.getColorID());
		}
	}

	@Test
	public void draftTable_keepsRequirementReturnAddressAndProducts() {
		DataHelper db = DataHelper.getInstance(RuntimeEnvironment.getApplication());
		LcItem item = new LcItem();
		item.setID("L1");
		item.setCustomerReq("维修");
		item.setReAddress("北京市东城区1号");
		LcItem.ProductInfo p = product("IPC-1", "SN01");
		p.setID("L1");
		p.getPictureList().add("/p/a.png");
		// Both inserts must succeed; the product carries the same ID as the order, which links
		// them.
		assertTrue(db.insertLc(item) && db.insertLcProduct(p));
		item.setCustomerReq("退货");
		item.setIconUrl("file:///p/a.png");
		assertTrue(db.updateLc(item));
		LcItem back = db.getLcwxList().get(0);
		// getFlowNum returns the ID set with setID, and the update must keep the return address
		// while changing the requirement and icon.
		assertEquals("L1 退货 北京市东城区1号 file:///p/a.png", back.getFlowNum() + " " + back.getCustomerReq() + " "
				+ back.getReAddress() + " " + back.getIconUrl());
		assertEquals("/p/a.png", back.getProductList().get(0).getPictureList().get(0));
		// Deleting the products by item removes every product under that ID.
		assertTrue(db.deleteLc(item) && db.deleteLcProduct(item));
		assertTrue(db.getLcwxList().isEmpty() && db.getLcProductList("L1").isEmpty());
	}

	@Test
	public void returnDays_roundDownToHalfDays() {
		LcItem item = new LcItem();
		for (String[] c : DAYS) {
			item.setDealStartTime(c[0]);
			item.setDealEndTime(c[1]);
			// Each DAYS row gives a start time, an end time and the expected text; the end time
			// doubles as the failure message.
			assertEquals(c[1], c[2], item.getDetailTime().toString());
		}
	}
}
