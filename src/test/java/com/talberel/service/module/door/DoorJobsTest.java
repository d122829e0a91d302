/*
 * Tests on-site service orders from the list screen: the new-request form's checks and what it
 * submits, the paged and filtered list with status texts and colours, the detail timeline with fee
 * accept, reject and rating, and the failure views. Each test registers replies by action name
 * first, then drives the screens. The sends helper returns the request that an action causes, or
 * null when none is sent. Address filling, list pages and the product lines come from the shared
 * order test base.
 */
package com.talberel.service.module.door;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import com.talberel.service.common.FileRequest;
import com.talberel.service.module.AddressActivity;
import com.talberel.service.module.AddressItem;
import com.talberel.service.module.DetailActivity;
import com.talberel.service.module.OrderTestBase;
import com.talberel.service.module.ResourceManager;
import com.talberel.service.module.StatusDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Base64;

import javax.imageio.ImageIO;

public class DoorJobsTest extends OrderTestBase {

	/** Opens the new request screen from the list's add menu, with the product lines loaded. */
	private DoorNewActivity openNew(String saveReply) throws Exception {
		login("zhang");
		replyProductLines();
		// The list screen is only the way into the form; its own load gets a reply with status 3.
		server.reply("action_OnSiteService_onSiteList.action", "{\"status\":3}");
		server.reply("action_OnSiteService_saveOnSite.action", saveReply);
		DoorActivity list = Robolectric.buildActivity(DoorActivity.class).setup().get();
		// The list's add menu opens the new-request form.
		shadowOf(list).clickMenuItem(R.id.action_add);
		DoorNewActivity door = next(list, DoorNewActivity.class);
		// Waits until both product lines have reached the shared ResourceManager singleton, so the
		// product-line picker offers both.
		assertTrue(idleUntil(() -> ResourceManager.getInstance().getProductLine().length == 2));
		return door;
	}

	private static JSONObject product(JSONObject sent) throws Exception {
		// Each request carries exactly one product, which is checked before it is returned.
		assertEquals(1, sent.getJSONArray("productInfo").length());
		return sent.getJSONArray("productInfo").getJSONObject(0);
	}

	@Test
	public void j19_newOnSiteRequestIsSubmittedWithItsFieldsAndPictures() throws Exception {
		DoorNewActivity door = openNew("{\"status\":1}");
		door.findViewById(R.id.door_product_submit).performClick();
		// With everything empty, the project name is the first check to fail.
		assertEquals("请输入项目名称", error(door, R.id.door_item_project_name));

		type(door, R.id.door_item_project_name, "一号楼");
		type(door, R.id.door_item_project_type, "DH-100");
		door.findViewById(R.id.door_item_spinner).performClick();
		// Picker index 1 is the second product line, 门禁, sent as L2.
		pick(1);
		assertEquals("门禁", text(door, R.id.door_item_spinner_content));
		// One click turns verification on, so isVerify is sent as 1; without a click it stays 0.
		door.findViewById(R.id.door_project_vali).performClick();
		type(door, R.id.door_item_project_des, "无法开门");
		door.findViewById(R.id.door_new_add).performClick();
		String picture = pickPictures(door, "a.png").get(0);
		assertEquals(1, ((ViewGroup) door.findViewById(R.id.door_new_add_layout)).getChildCount());
		fillAddress(door, "13800000000");
		assertEquals("北京市西城区", text(door, R.id.address_content_des));

		JSONObject sent = new JSONObject(sends("saveOnSite.action", door.findViewById(R.id.door_product_submit)::performClick)
				.get("jsondata"));
		JSONObject p = product(sent);
		// The serial number is sent empty because the form never filled one.
		assertEquals("DH-100|一号楼|L2||1|无法开门", p.getString("type") + "|" + p.getString("projectName") + "|"
				+ p.getString("productLine") + "|" + p.getString("serialNumber") + "|" + p.getInt("isVerify") + "|"
				+ p.getString("productDes"));
		JSONArray icons = p.getJSONArray("productIcon");
		// The icon is "JPG," plus the file parameter of the picked picture.
		assertEquals(new JSONArray().put("JPG," + FileRequest.getFileParameter(picture)).toString(), icons.toString());
		assertEquals(6, ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(icons.getString(0).substring(4))))
				.getHeight());
		// The address is sent as contact;phone;region;detail.
		assertEquals("zhang|token-zhang|张三;13800000000;北京市西城区;长安街1号", sent.getString("username") + "|"
				+ sent.getString("token") + "|" + sent.getString("address"));
		assertTrue(idleUntil(door::isFinishing));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	private static String detail(int status) {
		// The timeline has three steps; the last one has an empty time and counts as not reached.
		return "{\"status\":1,\"baseInfo\":{\"status\":" + status + ",\"projectName\":\"一号楼\",\"modelType\":\"DH-100\","
				+ "\"productDescription\":\"无法开门\",\"verify\":1,\"productLine\":\"L1\",\"productLineCnName\":\"监控\","
				+ "\"productLineEnName\":\"CCTV\",\"address\":\"张三;138;北京市西城区;长安街1号\"},"
				+ "\"fileList\":[{\"domainPath\":\"http://127.0.0.1:1/\",\"filePath\":\"p.jpg\"}],\"detailList\":["
				+ "{\"statusName\":\"审核\",\"createTime\":\"2015-01-01 11:00\",\"productDescription\":\"已通过\",\"status\":1},"
				+ "{\"statusName\":\"确认费用\",\"createTime\":\"2015-01-02 11:00\",\"productDescription\":\"费用200元\",\"status\":2},"
				+ "{\"statusName\":\"派单\",\"createTime\":\"\",\"productDescription\":\"\",\"status\":3}]}";
	}

	@Test
	public void j20_pagedListFilterDetailTimelineAcceptRejectAndRate() throws Exception {
		login("zhang");
		// Filtered requests, those with a status parameter, get only F8; unfiltered page 1 gives
		// F7 (status 2) and page 2 gives F8 (status 5) of two pages.
		server.reply("action_OnSiteService_onSiteList.action", r -> r.get("status") != null ? page("F", 1, "8,5")
				: r.get("currentPage").equals("1") ? page("F", 2, "7,2") : page("F", 2, "8,5"));
		// A one-element array lets the reply lambda see state changes made later in the test.
		int[] state = { 2 };
		server.reply("action_OnSiteService_onSiteDetail.action", r -> detail(state[0]));
		server.reply("action_OnSiteService_acceptFee.action", "{\"status\":1}");
		server.reply("action_OnSiteService_rejectFee.action", "{\"status\":1}");
		DoorActivity list = Robolectric.buildActivity(DoorActivity.class).setup().get();
		assertTrue(idleUntil(() -> shows(list, "F7") && shows(list, "待确认费用")));
		// Pulling up asks for page 2.
		assertEquals("2", sends("onSiteList.action", () -> pullUp(list.findViewById(R.id.pull_refresh_list))).get("currentPage"));
		assertTrue(idleUntil(() -> shows(list, "F8") && shows(list, "待评价")));

		ListView rows = find(list.findViewById(R.id.door_content), ListView.class);
		// Row 0 is F7, the order awaiting its fee decision.
		row(rows, 0).findViewById(R.id.door_item_layout).performClick();
		DoorDetailActivity detail = next(list, DoorDetailActivity.class);
		assertTrue(idleUntil(() -> shows(detail, "费用200元")));
		assertEquals("7", server.last("onSiteDetail.action").get("id"));
		assertTrue(shows(detail, "审核") && shows(detail, "待确认费用") && shows(detail, "F7"));
		ListView steps = (ListView) detail.findViewById(R.id.door_status);
		assertEquals("派单", ((TextView) row(steps, 2).findViewById(R.id.status_item_status)).getText());
		// The unreached step keeps its row but hides its time; INVISIBLE still takes up space,
		// unlike GONE.
		assertEquals(View.INVISIBLE, row(steps, 2).findViewById(R.id.status_item_time).getVisibility());
		row(steps, 1).findViewById(R.id.status_item_conetnt).performClick();
		StatusDetailActivity step = next(detail, StatusDetailActivity.class);
		assertTrue(shows(step, "确认费用") && shows(step, "2015-01-02 11:00") && shows(step, "费用200元"));
		detail.findViewById(R.id.door_detail).performClick();
		DetailActivity full = next(detail, DetailActivity.class);
		assertTrue(shows(full, "一号楼") && shows(full, "DH-100") && shows(full, "监控") && shows(full, "是")
				&& shows(full, "北京市西城区长安街1号"));

		detail.findViewById(R.id.door_submit_accpet).performClick();
		// Accepting opens a choice dialog; item 1 is sent as paymentType "1".
		dialogList().setItemChecked(1, true);
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("1", awaitRequest("acceptFee.action").get("paymentType"));
		// After acceptance the reject button is gone.
		assertTrue(idleUntil(() -> detail.findViewById(R.id.door_submit_reject).getVisibility() == View.GONE));
		state[0] = 5;
		// The server now reports state 5; advancing the clock a second lets the detail screen show
		// the rating action.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(idleUntil(() -> shows(detail, "评价")));
		detail.findViewById(R.id.door_submit_accpet).performClick();
		Intent rate = shadowOf(detail).getNextStartedActivity();
		// In state 5 the accept button opens the rating screen with type door and the order id.
		assertEquals("door|7", rate.getStringExtra("type") + "|" + rate.getStringExtra("id"));

		// Back to state 2 for a second detail screen that rejects the fee.
		state[0] = 2;
		row(rows, 0).findViewById(R.id.door_item_layout).performClick();
		DoorDetailActivity other = next(list, DoorDetailActivity.class);
		assertTrue(idleUntil(() -> other.findViewById(R.id.door_submit_reject).isShown()));
		// Rejecting sends an empty reason.
		assertEquals("", sends("rejectFee.action", other.findViewById(R.id.door_submit_reject)::performClick).get("reason"));
		assertTrue(idleUntil(() -> shows(other, "评价")));

		shadowOf(list).clickMenuItem(R.id.action_filter);
		// Filter item 4 sends status "05": the index plus one, padded to two digits.
		assertEquals("05", sends("onSiteList.action", () -> pick(4)).get("status"));
		assertTrue(idleUntil(() -> !shows(list, "F7") && shows(list, "F8")));
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.pull_refresh_list);
		// A 400-pixel pull-down refresh keeps the chosen filter.
		assertEquals("05", sends("onSiteList.action", () -> drag(pull, 10, 410)).get("status"));
		assertTrue(idleUntil(() -> !pull.isRefreshing()) && !shows(list, "F7") && shows(list, "F8"));
	}

	@Test
	public void itemsShowTheirStatusTextAndColour_filterIndexSendsStatusCode() throws Exception {
		login("zhang");
		// Codes 1–6 have names, while 0 and 9 fall to 未知状态; any filtered load gets status 3.
		server.reply("action_OnSiteService_onSiteList.action", r -> r.get("status") == null
				? page("F", 1, "1,1", "2,2", "3,3", "4,4", "5,5", "6,6", "7,0", "8,9") : "{\"status\":3}");
		DoorActivity list = Robolectric.buildActivity(DoorActivity.class).setup().get();
		ListView rows = find(list.findViewById(R.id.door_content), ListView.class);
		assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 8));
		String[] texts = { "审核中", "待确认费用", "已派单", "处理中", "待评价", "已完成", "未知状态", "未知状态" };
		int[] colours = { R.color.red1, R.color.red, R.color.green, R.color.green_500, R.color.blue, R.color.grey,
				R.color.black_20, R.color.black_20 };
		for (int i = 0; i < 8; i++) {
			TextView status = (TextView) row(rows, i).findViewById(R.id.door_item_status);
			assertEquals(texts[i], status.getText().toString());
			assertEquals(list.getResources().getColor(colours[i]), status.getCurrentTextColor());
		}
		String[] sent = new String[7];
		// Items 0–5 send codes 01–06, and item 6, 全部, sends no status.
		for (int i = 0; i < 7; i++) {
			shadowOf(list).clickMenuItem(R.id.action_filter);
			assertEquals(i < 6 ? texts[i] : "全部", dialogItems().get(i));
			final int which = i;
			sent[i] = sends("onSiteList.action", () -> pick(which)).get("status");
			if (i == 0) {
				// The first filtered load (status 3) shows the no-result view.
				assertTrue(idleUntil(() -> list.findViewById(R.id.not_result).isShown()));
			}
		}
		assertArrayEquals(new String[] { "01", "02", "03", "04", "05", "06", null }, sent);
		// Choosing 全部 brings all eight rows back.
		assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 8));
		shadowOf(list).clickMenuItem(R.id.action_filter);
		// Picking 全部 while already unfiltered sends nothing.
		assertNull(sends("onSiteList.action", () -> pick(6)));
	}

	@Test
	public void listShowsFailureToastErrorViewAndSendsNoRequestPastTheLastPage() throws Exception {
		login("zhang");
		server.reply("action_OnSiteService_onSiteList.action", page("F", 1, "1,1"));
		DoorActivity list = Robolectric.buildActivity(DoorActivity.class).setup().get();
		assertTrue(idleUntil(() -> shows(list, "F1")));
		// With one page in total, a pull up sends no request.
		assertNull(sends("onSiteList.action", () -> pullUp(list.findViewById(R.id.pull_refresh_list))));
		server.reply("action_OnSiteService_onSiteList.action", "{\"status\":0}");
		shadowOf(list).clickMenuItem(R.id.action_filter);
		pick(0);
		// A status-0 reply gives the 获取数据失败 toast.
		assertTrue(idleUntil(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast())));
		// With the replies cleared, the next load fails and the load-failure view is shown.
		server.reset();
		shadowOf(list).clickMenuItem(R.id.action_filter);
		pick(1);
		assertTrue(idleUntil(() -> list.findViewById(R.id.view_load_fail).isShown()));
	}

	@Test
	public void checksRunInOrder_onlyShownPicturesAndImportedAddressSent_failedSubmitKeepsForm() throws Exception {
		// Saving is answered with status 0 so the failure path can be checked.
		DoorNewActivity door = openNew("{\"status\":0}");
		View submit = door.findViewById(R.id.door_product_submit);
		type(door, R.id.door_item_project_name, "一号楼");
		submit.performClick();
		// The model is checked right after the project name.
		assertEquals("请输入产品型号", error(door, R.id.door_item_project_type));
		type(door, R.id.door_item_project_type, "DH-100");
		submit.performClick();
		// A missing product line shows a message and the picker's helper view.
		assertTrue(shows(door, "请选择产品线") && door.findViewById(R.id.door_item_spinner_help).isShown());
		door.findViewById(R.id.door_item_spinner).performClick();
		pick(0);
		// Province 1 is picked for the region during the address checks.
		checkAddressPart(door, submit, 1);

		door.findViewById(R.id.door_new_add).performClick();
		pickPictures(door, "a.png");
		// The second pick replaces the first: the strip then holds b and c, so closing child 1
		// leaves only b, the one picture sent.
		door.findViewById(R.id.door_new_add).performClick();
		String shown = pickPictures(door, "b.png", "c.png").get(0);
		ViewGroup pictures = (ViewGroup) door.findViewById(R.id.door_new_add_layout);
		pictures.getChildAt(1).findViewById(R.id.id_item_close).performClick();
		assertEquals(1, pictures.getChildCount());
		// Importing opens the address book for a result in selection mode.
		door.findViewById(R.id.address_import).performClick();
		AddressItem address = new AddressItem();
		address.setUser("李四");
		address.setPhone("139");
		// The extended address holds region;detail, so the pair is sent after the contact and
		// phone.
		address.setAddressExtend("上海市黄浦区;南京路2号");
		assertTrue(answer(door, AddressActivity.class, Activity.RESULT_OK, new Intent().putExtra("address_item_data", address))
				.getBooleanExtra("address_data_select", false));
		JSONObject sent = new JSONObject(sends("saveOnSite.action", submit::performClick).get("jsondata"));
		// Picker index 0 is L1, and verification was never clicked, so isVerify is 0.
		assertEquals("L1|0", product(sent).getString("productLine") + "|" + product(sent).getInt("isVerify"));
		assertEquals(new JSONArray().put("JPG," + FileRequest.getFileParameter(shown)).toString(),
				product(sent).getJSONArray("productIcon").toString());
		assertEquals("李四;139;上海市黄浦区;南京路2号", sent.getString("address"));
		// A failed save shows 提交失败 and keeps the form open with its input.
		assertTrue(idleUntil(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(door.isFinishing());
	}
}
