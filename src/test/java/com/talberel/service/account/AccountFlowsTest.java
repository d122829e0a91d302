/*
 * Drives the account screens under Robolectric as a user would, typing into fields, tapping
 * buttons and picking from dialogs, while RecordingServer answers each .action path with a canned
 * JSON status. Each test then checks the form fields the app posted, the field errors and toasts
 * it showed, and the screen it opened next. Login state comes either from a real login through the
 * server or from AppTestBase.login, which fills the Session and UserInfo singletons directly.
 * Tests configured as en-rUS take the foreign branches, where e-mail replaces SMS codes.
 */
package com.talberel.service.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.talberel.service.AppTestBase;
import com.talberel.service.R;
import com.talberel.service.RecordingServer;
import com.talberel.service.home.MainActivity;
import com.talberel.service.module.SettingActivity;
import com.talberel.service.utils.MD5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J02 (auto login), J03 register, J04 reset password, J05 change password, J07 log out. */
public class AccountFlowsTest extends AppTestBase {

	@Test
	public void j02_autoLoginTickedLogsInAtNextStart() throws Exception {
		// These tests treat status 1 as success. The token from checkUser and the fields from
		// showUserInfo feed the login that follows.
		server.reply("checkUser.action", "{\"status\":1,\"token\":\"tk\"}");
		server.reply("showUserInfo.action",
				"{\"status\":1,\"reanName\":\"张三\",\"rank\":1,\"userid\":\"7\",\"custNo\":\"C7\"}");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.account_login_user, "zhang");
		type(login, R.id.account_login_password, "secret");
		// Auto-login is ticked before the login tap, so the next start can log in without the
		// form.
		login.findViewById(R.id.account_login_rember_auto).performClick();
		login.findViewById(R.id.account_login).performClick();
		assertTrue(idleUntil(() -> Session.getInstance().isLogined()));
		// Dropping the Session singleton clears the login state, so only what the app stored can
		// log it in again.
		ReflectionHelpers.setStaticField(Session.class, "sSession", null);
		RuntimeEnvironment.getApplication().onCreate(); // the next start
		// Two checkUser requests in all: one from the tap and one the restarted app sends by
		// itself. The second carries the MD5 of the typed password.
		assertTrue(idleUntil(() -> server.requests("checkUser.action").size() == 2));
		assertEquals(MD5.encode("secret"), server.last("checkUser.action").get("password"));
		assertTrue(idleUntil(() -> Session.getInstance().isLogined()));
		assertEquals("zhang", Session.getInstance().getAccount());
	}

	@Test
	public void j03_registerPrivateUserBySmsCode_thenLogIn() throws Exception {
		server.reply("sendMsg.action", "{\"status\":1}");
		server.reply("registerUser.action", "{\"status\":1}");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.account_register).performClick();
		RegiserActivity reg = next(login, RegiserActivity.class);
		type(reg, R.id.account_register_user, "lisi");
		type(reg, R.id.account_register_password, "pw1");
		type(reg, R.id.account_register_password_again, "pw1");
		type(reg, R.id.account_register_phone, "13800000000");
		// In this test msgType 01 goes with the registration SMS; j04 sends 02 for a password
		// reset. Sending also disables the button, as checked below.
		reg.findViewById(R.id.account_register_code_send).performClick();
		RecordingServer.Request sms = awaitRequest("sendMsg.action");
		assertEquals("01", sms.get("msgType"));
		assertEquals("13800000000", sms.get("phone"));
		assertFalse(reg.findViewById(R.id.account_register_code_send).isEnabled());
		// Without a code, tapping register stops at the code field's error.
		reg.findViewById(R.id.account_register).performClick();
		assertEquals("请输入验证码", error(reg, R.id.account_register_code));
		type(reg, R.id.account_register_code, "4321");
		// Type 0 is the private user; its name then travels as companyname, as the asserts below
		// show.
		pickType(reg, 0);
		type(reg, R.id.account_register_name, "李四");
		reg.findViewById(R.id.account_register).performClick();
		RecordingServer.Request r = awaitRequest("registerUser.action");
		assertEquals(MD5.encode("pw1"), r.get("password"));
		assertEquals("4321", r.get("code"));
		assertEquals("0", r.get("type"));
		assertEquals("李四", r.get("companyname"));
		// The success view is looked up by id and found only once the server's reply has been
		// handled, so the wait is on that view rather than on the request.
		assertTrue(idleUntil(() -> reg.findViewById(R.id.account_register_alert) != null));
		assertEquals("恭喜您，账号 lisi 注册成功！\n绑定手机：13800000000",
				((TextView) reg.findViewById(R.id.account_register_alert)).getText().toString());
		reg.findViewById(R.id.account_register_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertTrue(reg.isFinishing());
	}

	/** Private needs the name, company its four fields; foreign asks for the e-mail instead of a code. */
	@Test
	@Config(qualifiers = "en-rUS")
	public void registerFormBranches_foreignCompany() throws Exception {
		// The app turns status 3 into the e-mail field's error checked at the end.
		server.reply("registerUserForeign.action", "{\"status\":3}");
		RegiserActivity reg = Robolectric.buildActivity(RegiserActivity.class).setup().get();
		// Under en-rUS the form takes its foreign layout, where the SMS code row is hidden and an
		// e-mail is required.
		idleUntil(() -> reg.findViewById(R.id.account_register) != null);
		assertFalse(reg.findViewById(R.id.account_register_code_layout).isShown());
		type(reg, R.id.account_register_user, "tom");
		type(reg, R.id.account_register_password, "pw");
		type(reg, R.id.account_register_password_again, "pw");
		type(reg, R.id.account_register_phone, "5550100");
		reg.findViewById(R.id.account_register).performClick();
		assertEquals("请输入邮箱", error(reg, R.id.account_register_email));
		type(reg, R.id.account_register_email, "tom@example.com");
		reg.findViewById(R.id.account_register).performClick();
		// A missing user type produces a shown message rather than a field error, so this check
		// looks for the text anywhere on screen.
		assertTrue(shows(reg, "请先选择用户类型"));
		pickType(reg, 0);
		reg.findViewById(R.id.account_register).performClick();
		assertEquals("请输入姓名", error(reg, R.id.account_register_name));
		// Switching to type 1 hides the name field and asks for the company fields instead. These
		// are checked in the order the form validates them: the name first, and the phone only
		// after the address and contact are filled.
		pickType(reg, 1);
		assertFalse(reg.findViewById(R.id.account_register_name).isShown());
		reg.findViewById(R.id.account_register).performClick();
		assertEquals("请输入单位名称", error(reg, R.id.account_register_company_name));
		type(reg, R.id.account_register_company_name, "Acme");
		type(reg, R.id.account_register_company_address, "1 Road");
		type(reg, R.id.account_register_company_people, "Ann");
		reg.findViewById(R.id.account_register).performClick();
		assertEquals("请输入联系电话", error(reg, R.id.account_register_company_phone));
		type(reg, R.id.account_register_company_phone, "5550199");
		reg.findViewById(R.id.account_register).performClick();
		RecordingServer.Request r = awaitRequest("registerUserForeign.action");
		assertEquals("1", r.get("type"));
		assertEquals("tom@example.com", r.get("email"));
		assertEquals("Acme", r.get("companyname"));
		assertEquals("Ann", r.get("companycontact"));
		assertEquals("1 Road", r.get("companyaddress"));
		assertEquals("5550199", r.get("companyphone"));
		// The foreign request carries no SMS code field at all.
		assertNull(r.get("code"));
		assertTrue(idleUntil(() -> "该邮箱已被注册或无效".equals(error(reg, R.id.account_register_email))));
	}

	@Test
	public void j04_resetPasswordBySmsCode() throws Exception {
		server.reply("sendMsg.action", "{\"status\":1}");
		server.reply("updatePwd.action", "{\"status\":1}");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.account_find).performClick();
		FindPwdActivity find = next(login, FindPwdActivity.class);
		// Asking for a code with an empty phone stops at the phone field's error.
		find.findViewById(R.id.account_find_send_code).performClick();
		assertEquals("请输入手机号", error(find, R.id.account_find_phone));
		type(find, R.id.account_find_phone, "13900000000");
		find.findViewById(R.id.account_find_send_code).performClick();
		assertEquals("02", awaitRequest("sendMsg.action").get("msgType"));
		type(find, R.id.account_find_code, "5678");
		type(find, R.id.account_find_password, "newpw");
		type(find, R.id.account_find_password_again, "newpw");
		find.findViewById(R.id.account_find).performClick();
		RecordingServer.Request r = awaitRequest("updatePwd.action");
		assertEquals("13900000000", r.get("phone"));
		assertEquals("5678", r.get("code"));
		assertEquals(MD5.encode("newpw"), r.get("password"));
		// The screen finishes only after the updatePwd reply is handled, so the toast and
		// next-screen checks wait for that.
		assertTrue(idleUntil(find::isFinishing));
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void j04_resetPasswordByEmail() throws Exception {
		server.reply("chanagePwdByMail.action", "{\"status\":1}");
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		// The foreign layout hides the phone row and resets by user name and e-mail.
		assertFalse(find.findViewById(R.id.account_find_phone_layout).isShown());
		// On this screen the user-name field carries the register screen's id.
		type(find, R.id.account_register_user, "tom");
		find.findViewById(R.id.account_find).performClick();
		assertEquals("请输入邮箱", error(find, R.id.account_find_email));
		type(find, R.id.account_find_email, "tom@example.com");
		find.findViewById(R.id.account_find).performClick();
		RecordingServer.Request r = awaitRequest("chanagePwdByMail.action");
		assertEquals("tom", r.get("username"));
		assertEquals("tom@example.com", r.get("email"));
		// A successful reply swaps the submit button for a result panel whose confirm button
		// returns to login.
		assertTrue(idleUntil(() -> find.findViewById(R.id.account_find_email_result_layout).isShown()));
		assertFalse(find.findViewById(R.id.account_find).isShown());
		find.findViewById(R.id.account_email_confirm).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
		assertTrue(find.isFinishing());
	}

	@Test
	public void j05_changePassword_wrongOldRefused() throws Exception {
		login("zhang");
		// The reply depends on the request: status 1 only when oldpassword equals the MD5 of
		// "old", status 2 for any other value. The app shows status 2 as the old-password error.
		server.reply("chanagePwd.action",
				r -> MD5.encode("old").equals(r.get("oldpassword")) ? "{\"status\":1}" : "{\"status\":2}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu_item_my).performClick();
		// The "my" tab builds its views after the tap, hence the wait for the change-password
		// button.
		idleUntil(() -> main.findViewById(R.id.account_modify_pwd) != null);
		main.findViewById(R.id.account_modify_pwd).performClick();
		MofiyPwdActivity modify = next(main, MofiyPwdActivity.class);
		// An empty form stops at the old-password error.
		modify.findViewById(R.id.account_modify_confirm).performClick();
		assertEquals("请输入密码", error(modify, R.id.account_modify_old));
		type(modify, R.id.account_modify_old, "wrong");
		type(modify, R.id.account_modify_password, "new1");
		type(modify, R.id.account_find_password_again, "new1");
		modify.findViewById(R.id.account_modify_confirm).performClick();
		// Status 2 leaves the screen open with the error; the same form is then sent again with
		// the right old password.
		assertTrue(idleUntil(() -> "原密码错误".equals(error(modify, R.id.account_modify_old))));
		assertFalse(modify.isFinishing());
		type(modify, R.id.account_modify_old, "old");
		modify.findViewById(R.id.account_modify_confirm).performClick();
		assertTrue(idleUntil(modify::isFinishing));
		// The newest request is the accepted one. It carries the account and token that login()
		// put in the Session.
		RecordingServer.Request r = server.last("chanagePwd.action");
		assertEquals("zhang", r.get("username"));
		assertEquals("token-zhang", r.get("token"));
		assertEquals(MD5.encode("new1"), r.get("newpassword"));
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j07_logOutFromMineAndFromSettings() throws Exception {
		login("zhang");
		// The controller is kept so the main screen can be paused and resumed later.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.menu_item_my).performClick();
		assertTrue(idleUntil(() -> shows(main, "zhang")));
		// Logging out from the "my" tab takes effect at once, before any looper run. It clears the
		// session and swaps the exit button for the login button.
		main.findViewById(R.id.account_exit).performClick();
		assertFalse(Session.getInstance().isLogined());
		assertTrue(main.findViewById(R.id.account_login).isShown());
		assertFalse(main.findViewById(R.id.account_exit).isShown());

		// Logs in again directly, so the settings screen offers its exit button.
		login("zhang");
		main.findViewById(R.id.account_setting).performClick();
		SettingActivity setting = next(main, SettingActivity.class);
		assertTrue(setting.findViewById(R.id.account_setting_exit).isShown());
		setting.findViewById(R.id.account_setting_exit).performClick();
		assertFalse(Session.getInstance().isLogined());
		assertTrue(setting.isFinishing());
		// Pausing and resuming the main screen stands in for returning from settings, where it
		// picks up the logged-out state.
		controller.pause().resume();
		assertTrue(main.findViewById(R.id.account_login).isShown());
	}

	/** Taps the user-type row and picks item which of its list dialog. */
	private static void pickType(Activity activity, int which) {
		// click runs the looper, so the type dialog is shown before pick reads its list.
		click(activity, R.id.account_register_type_layout);
		pick(which);
	}
}
