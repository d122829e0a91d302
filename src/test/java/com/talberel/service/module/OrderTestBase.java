package com.talberel.service.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.talberel.service.AppTestBase;
import com.talberel.service.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Server replies and the address part of the order screens' tests (on-site, open-box, repair and LC orders). */
public abstract class OrderTestBase extends AppTestBase {

	/** The server's product lines: L1 监控 and L2 门禁. */
	protected void replyProductLines() {
		server.reply("action_ServiceCenter_productLineList.action", "{\"status\":1,\"data\":[{\"id\":\"L1\",\"lineName\":"
				+ "\"监控\",\"lineNameEn\":\"CCTV\"},{\"id\":\"L2\",\"lineName\":\"门禁\",\"lineNameEn\":\"Access\"}]}");
	}

	/** A list page of total pages; each item is "id,flowStatus" and shows as flow number prefix + id. */
	protected static String page(String prefix, int total, String... items) {
		StringBuilder data = new StringBuilder();
		for (String item : items) {
			String[] f = item.split(",");
			data.append(data.length() == 0 ? "" : ",").append("{\"id\":\"").append(f[0]).append("\",\"flowNum\":\"").append(prefix)
					.append(f[0]).append("\",\"createTime\":\"2015-01-01\",\"flowStatus\":").append(f[1]).append(",\"picPath\":\"\"}");
		}
		return "{\"status\":1,\"totalPage\":" + total + ",\"data\":[" + data + "]}";
	}

	/** One repair list row: order R1 "WX001" in this state, repaired in 1.5 days. */
	protected static String listOf(int flowStatus) {
		return "{\"status\":1,\"totalPage\":1,\"data\":[{\"id\":\"R1\",\"createTime\":\"2015-06-01 10:20:30\",\"flowStatus\":"
				+ flowStatus + ",\"flowNum\":\"WX001\",\"dealStartTime\":\"2015-06-02 09:00:00\","
				+ "\"dealEndTime\":\"2015-06-03 21:00:00\",\"picPath\":\"\"}]}";
	}

	/** Opens this repair or LC list, leaves it before its list reply comes, then lets the reply arrive: it still fills the list. */
	protected void replyAfterLeaving(Class<? extends Activity> screenClass) throws Exception {
		login("zhang");
		CountDownLatch left = new CountDownLatch(1);
		server.reply("repairList.action", r -> {
			try {
				left.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			return listOf(4);
		});
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(screenClass).setup();
		ListView rows = rows(screen.get());
		screen.pause().stop().destroy();
		left.countDown();
		assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 1));
	}

	/** The detail of repair order R1 in this state, with a reached and an unreached step. */
	protected static String detailOf(int status) {
		return "{\"status\":1,\"baseInfo\":{\"id\":\"R1\",\"createTime\":\"2015-06-01 10:20:30\",\"expressName\":\"顺丰\","
				+ "\"expressNo\":\"SF123\",\"address\":\"李四;13800000000;上海市黄浦区;南京路1号\",\"serviceOutlets\":\"上海服务站\","
				+ "\"status\":" + status + ",\"modelType\":\"IPC-1\",\"serialNumber\":\"SN01\",\"productDescription\":\"不开机\","
				+ "\"productLine\":\"17\",\"productLineCnName\":\"摄像机\",\"productLineEnName\":\"Camera\","
				+ "\"mark\":\"维修\",\"reAddress\":\"北京市东城区1号\"},\"fileList\":[],\"detailList\":["
				+ "{\"statusName\":\"已受理\",\"createTime\":\"2015-06-01 10:20:30\",\"productDescription\":\"已收到\",\"status\":1},"
				+ "{\"statusName\":\"维修完成\",\"createTime\":\"\",\"productDescription\":\"\",\"status\":6}]}";
	}

	/** Start, end and the days a finished repair order shows: rounded down to half days. */
	protected static final String[][] DAYS = { { "2015-06-02 09:00:00", "2015-06-03 21:00:00", "1.5" },
			{ "2015-06-02 09:00:00", "2015-06-04 03:00:00", "1.5" }, { "2015-06-02 09:00:00", "2015-06-04 16:12:00", "2.0" },
			{ "2015-06-02 09:00:00", "2015-06-04 08:59:50", "2.0" }, { "2015-06-02 09:00:00", "", "" } };

	/** Fills the address part of an order form: 张三, the phone, 北京市西城区 from the region lists, 长安街1号. */
	protected static void fillAddress(Activity form, String phone) {
		type(form, R.id.address_name, "张三");
		type(form, R.id.address_phone, phone);
		form.findViewById(R.id.address_content_layout).performClick();
		pick(0);
		pick(0);
		pick(1);
		type(form, R.id.address_detail, "长安街1号");
	}

	/** The address part refuses, in this order, a missing contact, phone, region and detail; province is picked for the region. */
	protected static void checkAddressPart(Activity form, View submit, int province) {
		submit.performClick();
		assertEquals("请输入联系人", error(form, R.id.address_name));
		type(form, R.id.address_name, "张三");
		submit.performClick();
		assertEquals("请输入联系电话", error(form, R.id.address_phone));
		type(form, R.id.address_phone, "138");
		submit.performClick();
		assertTrue(form.findViewById(R.id.address_content_helper).isShown());
		form.findViewById(R.id.address_content_layout).performClick();
		pick(province);
		pick(0);
		pick(0);
		submit.performClick();
		assertEquals("请输入详细地址", error(form, R.id.address_detail));
	}
}
