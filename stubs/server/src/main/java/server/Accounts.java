/*
 * Stands in for the service-centre server's account part: register (with the SMS code at home,
 * by e-mail abroad), the SMS gateway and the mail sender (both print on the console), log in
 * with the MD5 the app sends, tokens, user info, password change and reset, and the address book.
 * Accounts live in memory only.
 */
package server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

class Accounts {

	/** Reply status of a request whose username and token do not match (Urls.Status.EXCEPTION). */
	static final int REFUSED = -1;

	static class User {
		String mName;
		String mPassword;
		String mPhone;
		String mEmail = "";
		String mType;
		String mCompanyName;
		String mUserId;
		int mState = 1;
		int mRank = 1;
		final List<JSONObject> mAddresses = new ArrayList<>();
	}

	private static final Map<String, User> sUsers = new LinkedHashMap<>();
	private static final Map<String, String> sTokens = new HashMap<>();
	/** SMS codes by phone + "/" + msgType. */
	private static final Map<String, String> sCodes = new HashMap<>();
	private static final SecureRandom sRandom = new SecureRandom();
	private static int sNextUserId = 10001;
	private static int sNextAddressId = 1;

	static void register() {
		Main.route("action_AppInterface_sendMsg.action", Accounts::sendMsg);
		Main.route("action_AppInterface_registerUser.action", req -> registerUser(req, false));
		Main.route("action_AppInterface_registerUserForeign.action", req -> registerUser(req, true));
		Main.route("action_AppInterface_checkUser.action", Accounts::checkUser);
		Main.route("action_AppInterface_showUserInfo.action", Accounts::showUserInfo);
		Main.route("action_AppInterface_chanagePwd.action", Accounts::changePassword);
		Main.route("action_AppInterface_updatePwd.action", Accounts::resetByCode);
		Main.route("action_AppInterface_chanagePwdByMail.action", Accounts::resetByMail);
		Main.route("action_ServiceCenter_addressList.action", Accounts::addressList);
		Main.route("action_ServiceCenter_saveAddress.action", Accounts::saveAddress);
		Main.route("action_ServiceCenter_updateAddress.action", Accounts::updateAddress);
		Main.route("action_ServiceCenter_deleteAddress.action", Accounts::deleteAddress);
		Main.route("action_ServiceCenter_setDefaultAddress.action", Accounts::setDefaultAddress);
		Main.command("user", Accounts::userCommand);
	}

	/** The account of a request's username and token, or null when they do not match. */
	static User check(Main.Req req) {
		return check(req.get("username"), req.get("token"));
	}

	static User check(String username, String token) {
		if (username.isEmpty() || !username.equals(sTokens.get(token))) {
			return null;
		}
		return sUsers.get(username);
	}

	static User user(String name) {
		return sUsers.get(name);
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static User byPhone(String phone) {
		for (User u : sUsers.values()) {
			if (u.mPhone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	private static User byEmail(String email) {
		for (User u : sUsers.values()) {
			if (u.mEmail.equalsIgnoreCase(email)) {
				return u;
			}
		}
		return null;
	}

	private static Object sendMsg(Main.Req req) {
		String phone = req.get("phone");
		String type = req.get("msgType");
		if (!phone.matches("1\\d{10}") || !(type.equals("01") || type.equals("02"))) {
			return Main.status(2);
		}
		if (type.equals("02") && byPhone(phone) == null) {
			return Main.status(2);
		}
		String code = String.format("%06d", sRandom.nextInt(1000000));
		sCodes.put(phone + "/" + type, code);
		Main.log("[短信网关] 发往 " + phone + ": 您的验证码是 " + code + " (" + (type.equals("01") ? "注册" : "找回密码") + ")");
		return Main.status(1);
	}

	private static Object registerUser(Main.Req req, boolean foreign) {
		String name = req.get("username");
		String phone = req.get("phone");
		String email = req.get("email");
		if (name.isEmpty() || sUsers.containsKey(name)) {
			return Main.status(2);
		}
		if (foreign) {
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || byEmail(email) != null) {
				return Main.status(3);
			}
			if (phone.isEmpty() || byPhone(phone) != null) {
				return Main.status(4);
			}
		} else {
			if (!phone.matches("1\\d{10}") || byPhone(phone) != null) {
				return Main.status(4);
			}
			String code = sCodes.get(phone + "/01");
			if (code == null || !code.equals(req.get("code"))) {
				return Main.status(3);
			}
			sCodes.remove(phone + "/01");
		}
		User u = new User();
		u.mName = name;
		u.mPassword = req.get("password");
		u.mPhone = phone;
		u.mEmail = foreign ? email : "";
		u.mType = req.get("type");
		u.mCompanyName = req.get("companyname");
		u.mUserId = String.valueOf(sNextUserId++);
		sUsers.put(name, u);
		Main.log("[账户] 新用户 " + name + " (" + (u.mType.equals("1") ? "企业 " : "个人 ") + u.mCompanyName
				+ (u.mType.equals("1") ? ", 联系人 " + req.get("companycontact") + ", " + req.get("companyaddress")
						+ ", " + req.get("companyphone") : "") + ")");
		return Main.status(1);
	}

	private static Object checkUser(Main.Req req) {
		User u = sUsers.get(req.get("username"));
		if (u == null || !u.mPassword.equalsIgnoreCase(req.get("password"))) {
			return Main.status(2);
		}
		if (u.mState != 1) {
			return Main.status(u.mState);
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		sTokens.put(token, u.mName);
		return Main.status(1).put("token", token);
	}

	private static Object showUserInfo(Main.Req req) {
		User u = check(req);
		if (u == null) {
			return Main.status(REFUSED);
		}
		return Main.status(1).put("reanName", u.mCompanyName).put("rank", u.mRank).put("userid", u.mUserId)
				.put("custNo", "C" + u.mUserId).put("iconurl", Data.imageUrl("avatar.png"));
	}

	private static Object changePassword(Main.Req req) {
		User u = check(req);
		if (u == null) {
			return Main.status(REFUSED);
		}
		if (!u.mPassword.equalsIgnoreCase(req.get("oldpassword"))) {
			return Main.status(2);
		}
		u.mPassword = req.get("newpassword");
		return Main.status(1);
	}

	private static Object resetByCode(Main.Req req) {
		String phone = req.get("phone");
		String code = sCodes.get(phone + "/02");
		if (code == null) {
			return Main.status(3);
		}
		if (!code.equals(req.get("code"))) {
			return Main.status(2);
		}
		User u = byPhone(phone);
		if (u == null || req.get("password").isEmpty()) {
			return Main.status(0);
		}
		sCodes.remove(phone + "/02");
		u.mPassword = req.get("password");
		Main.log("[账户] " + u.mName + " 用短信验证码重置了密码");
		return Main.status(1);
	}

	private static Object resetByMail(Main.Req req) {
		String email = req.get("email");
		User u = sUsers.get(req.get("username"));
		if (u != null && u.mEmail.isEmpty()) {
			return Main.status(0);
		}
		if (byEmail(email) == null) {
			return Main.status(2);
		}
		if (u == null || !u.mEmail.equalsIgnoreCase(email)) {
			return Main.status(3);
		}
		StringBuilder password = new StringBuilder();
		String letters = "abcdefghjkmnpqrstuvwxyz23456789";
		for (int i = 0; i < 8; i++) {
			password.append(letters.charAt(sRandom.nextInt(letters.length())));
		}
		u.mPassword = md5(password.toString());
		Main.log("[邮件] 发往 " + email + ": 您好 " + u.mName + "，您的密码已重置为 " + password + " ，请登录后修改。");
		return Main.status(1);
	}

	private static Object addressList(Main.Req req) {
		User u = check(req);
		if (u == null) {
			return Main.status(REFUSED);
		}
		return Main.wrapped(u.mAddresses);
	}

	private static JSONObject address(User u, String id) {
		for (JSONObject a : u.mAddresses) {
			if (a.getString("id").equals(id)) {
				return a;
			}
		}
		return null;
	}

	private static Object saveAddress(Main.Req req) {
		User u = check(req);
		if (u == null) {
			return Main.status(REFUSED);
		}
		JSONObject a = new JSONObject().put("id", String.valueOf(sNextAddressId++)).put("phone", req.get("phone"))
				.put("contact", req.get("contact")).put("address", req.get("address"))
				.put("isDefault", u.mAddresses.isEmpty() ? 1 : 0);
		u.mAddresses.add(a);
		return Main.status(1);
	}

	private static Object updateAddress(Main.Req req) {
		User u = check(req);
		if (u == null) {
			return Main.status(REFUSED);
		}
		JSONObject a = address(u, req.get("id"));
		if (a == null) {
			return Main.status(2);
		}
		a.put("phone", req.get("phone")).put("contact", req.get("contact")).put("address", req.get("address"));
		return Main.status(1);
	}

	private static Object deleteAddress(Main.Req req) {
		User u = check(req);
		if (u == null) {
			return Main.status(REFUSED);
		}
		JSONObject a = address(u, req.get("id"));
		if (a == null) {
			return Main.status(2);
		}
		u.mAddresses.remove(a);
		return Main.status(1);
	}

	private static Object setDefaultAddress(Main.Req req) {
		User u = check(req);
		if (u == null) {
			return Main.status(REFUSED);
		}
		JSONObject chosen = address(u, req.get("id"));
		if (chosen == null) {
			return Main.status(2);
		}
		for (JSONObject a : u.mAddresses) {
			a.put("isDefault", a == chosen ? 1 : 0);
		}
		return Main.status(1);
	}

	/** user <name> ok|lock|forbid|rank <1|2|3>: the back office sets an account's state or rank. */
	private static void userCommand(String[] args, String rest) {
		User u = args.length > 0 ? sUsers.get(args[0]) : null;
		if (u == null) {
			Main.log("用户: " + String.join(", ", sUsers.keySet()));
			return;
		}
		String what = args.length > 1 ? args[1] : "";
		if (what.equals("ok")) {
			u.mState = 1;
		} else if (what.equals("lock")) {
			u.mState = 3;
		} else if (what.equals("forbid")) {
			u.mState = 4;
		} else if (what.equals("rank") && args.length > 2) {
			u.mRank = Integer.parseInt(args[2]);
		}
		Main.log(u.mName + ": 状态 " + (u.mState == 1 ? "正常" : u.mState == 3 ? "锁定" : "禁用") + ", 等级 " + u.mRank
				+ ", 手机 " + u.mPhone + (u.mEmail.isEmpty() ? "" : ", 邮箱 " + u.mEmail));
	}
}
