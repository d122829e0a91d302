/*
 * Drives the account flows through real activities and a stub `server` whose replies are keyed by
 * action name. The first test covers start-up on the home tab, the switch to the "my" tab, and the
 * two-press back exit. The second covers the empty-password check, the hashed login request and
 * the user-info request that follows it. Replies are registered before each activity is built, and
 * `idleUntil` polls until asynchronous results land.
 */
package com.talberel.service.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import com.talberel.service.AppTestBase;
import com.talberel.service.R;
import com.talberel.service.home.MainActivity;
import com.talberel.service.utils.MD5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountJobsTest extends AppTestBase {

	@Test
	public void j01_startOpensHomeAndTabsSwitch_backTwiceExits() throws Exception {
		// `setup()` runs create, start and resume, so the home tab is laid out before the first
		// check.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(idleUntil(() -> shows(main, "保修查询")));
		click(main, R.id.menu_item_my);
		// Tab selection is read from the label's text color: after the click, the "my" label must
		// carry `menu_item_sel`.
		assertEquals(main.getResources().getColor(R.color.menu_item_sel),
				((android.widget.TextView) main.findViewById(R.id.menu_item_my_textview)).getCurrentTextColor());
		// The first back press only shows the exit toast. The second, with nothing in between,
		// finishes the activity. A null event is passed, so only the key code can matter.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(main.getString(R.string.home_txt_exit), ShadowToast.getTextOfLatestToast());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void j02_loginSendsMd5AndShowsUser() throws Exception {
		server.reply("action_AppInterface_checkUser.action", "{\"status\":1,\"token\":\"tk\"}");
		server.reply("action_AppInterface_showUserInfo.action",
				"{\"status\":1,\"reanName\":\"张三\",\"rank\":3,\"userid\":\"7\",\"custNo\":\"C7\",\"iconurl\":\"\"}");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account_login_user)).setText("zhang");
		// Submitting with a user name but no password puts an error on the password field.
		login.findViewById(R.id.account_login).performClick();
		assertEquals(login.getString(R.string.accout_txt_login_password_null),
				((EditText) login.findViewById(R.id.account_login_password)).getError().toString());
		((EditText) login.findViewById(R.id.account_login_password)).setText("secret");
		login.findViewById(R.id.account_login).performClick();
		// The password parameter carries `MD5.encode` of the typed text, not the text itself.
		assertEquals(MD5.encode("secret"), awaitRequest("checkUser.action").get("password"));
		assertTrue(idleUntil(() -> Session.getInstance().isLogined()));
		// The user-info request reuses the token "tk" from the check reply, so it must follow that
		// reply.
		assertEquals("tk", server.last("showUserInfo.action").get("token"));
		// `getName` returns the reply's "reanName" field.
		assertEquals("张三", UserInfo.getInstance().getName());
	}
}
