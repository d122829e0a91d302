/*
 * Covers the address book: the list that requires login, setting a default, deleting, the
 * create/edit form with its three-level region picker, choosing an address for an order form, and
 * how a stored address splits into region and detail. Each canned address is stored as region and
 * detail joined by a semicolon. The tests check that this split survives a round trip through the
 * form. They also check that ResourceManager's cached list and default follow each server change
 * without a new list request.
 */
package com.talberel.service.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talberel.service.AppTestBase;
import com.talberel.service.R;
import com.talberel.service.RecordingServer;
import com.talberel.service.account.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AddressJobsTest extends AppTestBase {

	/**
	 * Two addresses, id "2" marked default with isDefault 1 and listed first, id "1" not default.
	 */
	private static final String LIST = "{\"status\":1,\"data\":["
			+ "{\"id\":\"2\",\"phone\":\"13800000002\",\"contact\":\"李四\",\"address\":\"北京市朝阳区;建国路2号\",\"isDefault\":1},"
			+ "{\"id\":\"1\",\"phone\":\"13800000001\",\"contact\":\"张三\",\"address\":\"广东省深圳市南山区;科技路1号\",\"isDefault\":0}]}";

	@Test
	public void j11_addressListNeedsLogin_showsRows_setDefaultAndDelete() throws Exception {
		Activity gate = Robolectric.buildActivity(AddressActivity.class).setup().get();
		// Without a login, the address screen starts LoginActivity instead of loading.
		assertEquals(LoginActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());

		login("zhang");
		// Replies must exist before the screen is built, because the list request goes out as it
		// starts.
		server.reply("action_ServiceCenter_addressList.action", LIST);
		server.reply("action_ServiceCenter_setDefaultAddress.action", "{\"status\":1}");
		server.reply("action_ServiceCenter_deleteAddress.action", "{\"status\":1}");
		AddressActivity list = Robolectric.buildActivity(AddressActivity.class).setup().get();
		// A row shows region and detail joined with no separator: "广东省深圳市南山区;科技路1号" shows as
		// "广东省深圳市南山区科技路1号".
		assertTrue(idleUntil(() -> shows(list, "广东省深圳市南山区科技路1号")));
		assertEquals("token-zhang", server.last("addressList.action").get("token"));
		assertTrue(shows(row(list, "李四"), "默认地址"));
		assertTrue(shows(row(list, "张三"), "设为默认"));
		// The default row sits at child 0 of the ListView.
		assertSame(row(list, "李四"), ((ListView) row(list, "李四").getParent()).getChildAt(0));

		// Setting id "1" as default swaps the two labels and moves that row to index 0.
		row(list, "张三").findViewById(R.id.mine_address_default).performClick();
		assertEquals("1", awaitRequest("setDefaultAddress.action").get("id"));
		assertTrue(idleUntil(() -> shows(row(list, "张三"), "默认地址")));
		assertTrue(shows(row(list, "李四"), "设为默认"));
		assertEquals("设置默认地址成功", ShadowToast.getTextOfLatestToast());
		// The new default moves to the top, and the order forms pre-fill it.
		assertSame(row(list, "张三"), ((ListView) row(list, "张三").getParent()).getChildAt(0));
		// The cached default changes with the success reply alone.
		assertEquals("1", ResourceManager.getInstance().getDefaultAddress().getId());

		// Deleting sends id "2" and shrinks both the shown list and the cached list to one entry.
		row(list, "李四").findViewById(R.id.mine_address_delete).performClick();
		assertEquals("2", awaitRequest("deleteAddress.action").get("id"));
		assertTrue(idleUntil(() -> !shows(list, "李四")));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ResourceManager.getInstance().getAddressList().size());
	}

	@Test
	public void j11_createWithRegionPicker_editSendsRegionAndDetail_pickForOrderForm() throws Exception {
		login("zhang");
		server.reply("action_ServiceCenter_addressList.action", LIST);
		server.reply("action_ServiceCenter_saveAddress.action", "{\"status\":1}");
		server.reply("action_ServiceCenter_updateAddress.action", "{\"status\":1}");
		AddressActivity list = Robolectric.buildActivity(AddressActivity.class).setup().get();
		assertTrue(idleUntil(() -> shows(list, "张三")));
		// Create is an options-menu item, so it is clicked through the shadow.
		shadowOf(list).clickMenuItem(R.id.action_create);
		AddressNewActivity create = next(list, AddressNewActivity.class);
		assertTrue(shows(create, "新建地址"));
		EditText name = (EditText) create.findViewById(R.id.address_new_name);
		// Validation stops at the first gap: an empty contact gets a field error.
		create.findViewById(R.id.address_new_submit).performClick();
		assertEquals("请输入联系人", name.getError().toString());
		name.setText("王五");
		((EditText) create.findViewById(R.id.address_new_phone)).setText("13900000003");
		create.findViewById(R.id.address_new_submit).performClick();
		// With contact and phone set but no region, the helper view next to the region row appears
		// instead of a field error.
		assertTrue(create.findViewById(R.id.address_new_content_helper).isShown());

		// The picker takes three picks in order: province, city, district.
		create.findViewById(R.id.address_new_content_layout).performClick();
		pick("广东省");
		pick("深圳市");
		pick("福田区");
		assertTrue(shows(create, "广东省深圳市福田区"));
		((EditText) create.findViewById(R.id.address_new_address)).setText("深南大道3号");
		create.findViewById(R.id.address_new_submit).performClick();
		RecordingServer.Request saved = awaitRequest("saveAddress.action");
		// The region and detail go out joined by one semicolon.
		assertEquals("广东省深圳市福田区;深南大道3号", saved.get("address"));
		assertEquals("王五", saved.get("contact"));
		assertEquals("13900000003", saved.get("phone"));
		// The form finishes only once the save reply arrives.
		assertTrue(idleUntil(create::isFinishing));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// Editing: the form opens filled in; the region and the detail go back as they came.
		row(list, "张三").findViewById(R.id.mine_address_edit).performClick();
		AddressNewActivity edit = next(list, AddressNewActivity.class);
		assertTrue(shows(edit, "编辑地址") && shows(edit, "广东省深圳市南山区") && shows(edit, "科技路1号"));
		((EditText) edit.findViewById(R.id.address_new_phone)).setText("13800000009");
		edit.findViewById(R.id.address_new_submit).performClick();
		RecordingServer.Request updated = awaitRequest("updateAddress.action");
		// Only the phone was changed, yet the address goes back rebuilt as "region;detail",
		// identical to the list reply, along with the row's id.
		assertEquals("1", updated.get("id"));
		assertEquals("广东省深圳市南山区;科技路1号", updated.get("address"));
		assertEquals("13800000009", updated.get("phone"));

		// An order form asks for an address: the tapped row goes back to it.
		AddressActivity select = Robolectric.buildActivity(AddressActivity.class,
				new Intent().putExtra(AddressActivity.REQUEST_DATA_SELECT, true)).setup().get();
		assertTrue(idleUntil(() -> shows(select, "李四")));
		row(select, "李四").findViewById(R.id.mine_address_layout).performClick();
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		AddressItem picked = (AddressItem) shadowOf(select).getResultIntent().getSerializableExtra(AddressActivity.KEY_ITEM_DATA);
		assertEquals("北京市朝阳区", picked.getRegion());
		assertEquals("建国路2号", picked.getAddress());
	}

	@Test
	public void regionSplit_firstSemicolonSeparatesRegionFromDetail_noneMeansDetailOnly() {
		AddressItem item = new AddressItem();
		// Only the first semicolon splits: region "上海市浦东新区", detail "世纪大道1号;3楼".
		item.setAddressExtend("上海市浦东新区;世纪大道1号;3楼");
		assertEquals("上海市浦东新区", item.getRegion());
		assertEquals("世纪大道1号;3楼", item.getAddress());
		// With no semicolon, the region is "" and the whole string is the detail.
		item.setAddressExtend("世纪大道1号");
		assertEquals("", item.getRegion());
		assertEquals("世纪大道1号", item.getAddress());
	}

	@Test
	public void districtAsset_parsedIntoProvincesCitiesDistricts_municipalityNamedOnce() throws Exception {
		// Provinces come in a fixed order; cities and districts are looked up by the parent's
		// name.
		DistrictModel district = ResourceManager.getInstance().getDistrict();
		assertArrayEquals(new String[] { "北京市", "上海市", "广东省", "浙江省", "江苏省" }, district.getItemProvices());
		assertArrayEquals(new String[] { "杭州市", "宁波市" }, district.getItemCitys("浙江省"));
		assertArrayEquals(new String[] { "海曙区", "江北区", "鄞州区" }, district.getItemRegoin("宁波市"));
		assertArrayEquals(new String[] { "广州市", "深圳市" }, district.getItemCitys("广东省"));
		assertArrayEquals(new String[] { "越秀区", "海珠区", "天河区", "白云区" }, district.getItemRegoin("广州市"));

		login("zhang");
		AddressNewActivity create = Robolectric.buildActivity(AddressNewActivity.class).setup().get();
		create.findViewById(R.id.address_new_content_layout).performClick();
		// For a municipality the city pick repeats the province's name, yet the shown region names
		// it once: "北京市海淀区".
		pick("北京市");
		pick("北京市");
		pick("海淀区");
		assertTrue(shows(create, "北京市海淀区"));
	}

	@Test
	public void defaultAddress_onlyAddressCountsAsDefault_noneMarkedGivesNone() throws Exception {
		login("zhang");
		// Both rows have isDefault 0, so no default is cached.
		server.reply("action_ServiceCenter_addressList.action",
				LIST.replace("\"isDefault\":1", "\"isDefault\":0"));
		AddressActivity list = Robolectric.buildActivity(AddressActivity.class).setup().get();
		assertTrue(idleUntil(() -> shows(list, "李四")));
		assertNull(ResourceManager.getInstance().getDefaultAddress());
		server.reply("action_ServiceCenter_deleteAddress.action", "{\"status\":1}");
		row(list, "李四").findViewById(R.id.mine_address_delete).performClick();
		assertTrue(idleUntil(() -> !shows(list, "李四")));
		// Once one address is left, it becomes the default although the server never marked it.
		assertEquals("1", ResourceManager.getInstance().getDefaultAddress().getId());
	}
}
