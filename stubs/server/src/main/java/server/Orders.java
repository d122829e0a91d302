/*
 * Stands in for the service-centre server's order part: on-site service (door), open-box records,
 * repair orders and in-warranty returns (LC). Orders are saved from the app's jsondata form (one
 * order a product, pictures kept as uploads), listed by user with status filter and paging, shown
 * with their timeline, and follow the fee (accept with a payment type, reject) and comment steps.
 * The back office moves an order to another status from the console (move), e.g. to quote a fee.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Orders {

	/** One kind of order: its id letter, flow-number prefix, name and the steps of its status scale. */
	static class Kind {
		final String mLetter;
		final String mPrefix;
		final String mName;
		final int mFirst;
		final int mEvaluate;
		final Map<Integer, String> mSteps = new LinkedHashMap<>();

		Kind(String letter, String prefix, String name, int first, int evaluate, Object... steps) {
			mLetter = letter;
			mPrefix = prefix;
			mName = name;
			mFirst = first;
			mEvaluate = evaluate;
			for (int i = 0; i < steps.length; i += 2) {
				mSteps.put((Integer) steps[i], (String) steps[i + 1]);
			}
		}

		int index(int status) {
			return new ArrayList<>(mSteps.keySet()).indexOf(status);
		}
	}

	static final Kind DOOR = new Kind("D", "SM", "上门服务申请", 1, 5,
			1, "审核", 2, "确认费用", 3, "派单", 4, "上门处理", 5, "评价", 6, "完成");
	static final Kind OPENBOX = new Kind("K", "KX", "开箱记录", 10, 4,
			10, "提交", 1, "审核", 2, "处理", 4, "评价", 5, "完成");
	static final Kind REPAIR = new Kind("R", "WX", "维修申请", 1, 5,
			1, "审核", 2, "确认费用", 3, "反馈", 4, "维修", 5, "评价", 6, "完成");
	static final Kind LC = new Kind("L", "LC", "保内返修申请", 1, 5,
			1, "审核", 2, "确认费用", 3, "反馈", 4, "维修", 5, "评价", 6, "完成");

	static class Order {
		String mId;
		Kind mKind;
		String mUser;
		String mFlowNum;
		String mCreateTime;
		int mStatus;
		JSONObject mProduct;
		List<String> mPictures;
		String mAddress;
		String mExpress = "";
		String mExpressNo = "";
		String mStation = "";
		String mMark = "";
		String mReAddress = "";
		String mDealStart = "";
		String mDealEnd = "";
		/** Reached steps: status -> {time, text}. */
		final Map<Integer, String[]> mHistory = new LinkedHashMap<>();
	}

	private static final List<Order> sOrders = new ArrayList<>();
	private static int sNextId = 1;

	static void register() {
		Main.route("action_OnSiteService_onSiteList.action", req -> list(req, DOOR));
		Main.route("action_OnSiteService_saveOnSite.action", req -> save(req, DOOR));
		Main.route("action_OnSiteService_onSiteDetail.action", req -> detail(req, DOOR));
		Main.route("action_OnSiteService_acceptFee.action", req -> fee(req, true, DOOR));
		Main.route("action_OnSiteService_rejectFee.action", req -> fee(req, false, DOOR));
		Main.route("action_OnSiteService_saveComment.action", req -> comment(req, DOOR));
		Main.route("action_KxService_kxList.action", req -> list(req, OPENBOX));
		Main.route("action_KxService_saveKx.action", req -> save(req, OPENBOX));
		Main.route("action_KxService_kxDetail.action", req -> detail(req, OPENBOX));
		Main.route("action_KxService_saveComment.action", req -> comment(req, OPENBOX));
		Main.route("action_RepairService_repairList.action", req -> list(req, req.get("islc").equals("1") ? LC : REPAIR));
		Main.route("action_RepairService_saveRepair.action", req -> save(req, req.get("isLc").equals("1") ? LC : REPAIR));
		Main.route("action_RepairService_repairDetail.action", req -> detail(req, REPAIR, LC));
		Main.route("action_RepairService_acceptFee.action", req -> fee(req, true, REPAIR, LC));
		Main.route("action_RepairService_rejectFee.action", req -> fee(req, false, REPAIR, LC));
		Main.route("action_RepairService_saveComment.action", req -> comment(req, REPAIR, LC));
		Main.command("orders", Orders::ordersCommand);
		Main.command("move", Orders::moveCommand);
	}

	private static Object save(Main.Req req, Kind kind) {
		JSONObject form = new JSONObject(req.get("jsondata"));
		Accounts.User u = Accounts.check(form.optString("username"), form.optString("token"));
		if (u == null) {
			return Main.status(Accounts.REFUSED);
		}
		JSONArray products = form.optJSONArray("productInfo");
		if (products == null || products.length() == 0) {
			return Main.status(2);
		}
		for (int i = 0; i < products.length(); i++) {
			JSONObject product = products.getJSONObject(i);
			Order o = new Order();
			int number = sNextId++;
			o.mId = kind.mLetter + number;
			o.mKind = kind;
			o.mUser = u.mName;
			o.mCreateTime = Main.now();
			o.mFlowNum = kind.mPrefix + Main.today().replace("-", "") + String.format("%04d", number);
			o.mPictures = Data.savePictures(product.optJSONArray("productIcon"));
			product.remove("productIcon");
			o.mProduct = product;
			o.mAddress = form.optString("address");
			o.mExpress = form.optString("express");
			o.mExpressNo = form.optString("expressnum");
			o.mStation = form.optString("stationName");
			o.mMark = req.get("mark");
			o.mReAddress = req.get("reAddress");
			o.mStatus = kind.mFirst;
			o.mHistory.put(kind.mFirst, new String[] { o.mCreateTime, "已提交" + kind.mName });
			sOrders.add(o);
			Main.log("[服务单 " + o.mId + "] " + kind.mName + " " + u.mName + ": " + lineName(o, "lineName") + " "
					+ product.optString("type") + " " + product.optString("serialNumber") + " " + product.optString("productDes")
					+ ", 图片 " + o.mPictures.size() + " 张");
		}
		return Main.status(1);
	}

	private static Object list(Main.Req req, Kind kind) {
		Accounts.User u = Accounts.check(req);
		if (u == null) {
			return Main.status(Accounts.REFUSED);
		}
		Integer filter = null;
		if (req.has("status")) {
			try {
				filter = Integer.parseInt(req.get("status").trim());
			} catch (NumberFormatException e) {
			}
		}
		List<JSONObject> out = new ArrayList<>();
		for (Order o : Main.reversed(sOrders)) {
			if (o.mKind == kind && o.mUser.equals(u.mName) && (filter == null || filter == o.mStatus)) {
				out.add(new JSONObject().put("id", o.mId).put("flowNum", o.mFlowNum).put("createTime", o.mCreateTime)
						.put("flowStatus", o.mStatus).put("dealStartTime", o.mDealStart).put("dealEndTime", o.mDealEnd)
						.put("picPath", o.mPictures.isEmpty() ? "" : Main.sBase + o.mPictures.get(0)));
			}
		}
		return Main.page(out, req.get("currentPage"));
	}

	/** The user's order of one of the kinds, or null. */
	private static Order find(Accounts.User u, String id, Kind... kinds) {
		for (Order o : sOrders) {
			if (o.mId.equals(id) && o.mUser.equals(u.mName)) {
				for (Kind k : kinds) {
					if (o.mKind == k) {
						return o;
					}
				}
			}
		}
		return null;
	}

	private static String lineName(Order o, String field) {
		JSONObject line = Data.find("productLines", "id", o.mProduct.optString("productLine"));
		return line == null ? "" : line.getString(field);
	}

	private static Object detail(Main.Req req, Kind... kinds) {
		Accounts.User u = Accounts.check(req);
		if (u == null) {
			return Main.status(Accounts.REFUSED);
		}
		Order o = find(u, req.get("id"), kinds);
		if (o == null) {
			return Main.status(2);
		}
		JSONObject p = o.mProduct;
		JSONObject base = new JSONObject().put("id", o.mId).put("createTime", o.mCreateTime).put("status", o.mStatus)
				.put("projectName", p.optString("projectName")).put("modelType", p.optString("type"))
				.put("serialNumber", p.optString("serialNumber")).put("productCode", p.optString("productCode"))
				.put("productDescription", p.optString("productDes")).put("verify", p.optInt("isVerify"))
				.put("productLine", p.optString("productLine")).put("productLineCnName", lineName(o, "lineName"))
				.put("productLineEnName", lineName(o, "lineNameEn")).put("address", o.mAddress)
				.put("expressName", o.mExpress).put("expressNo", o.mExpressNo).put("serviceOutlets", o.mStation)
				.put("mark", o.mMark).put("reAddress", o.mReAddress);
		JSONArray files = new JSONArray();
		for (String path : o.mPictures) {
			files.put(new JSONObject().put("domainPath", Main.sBase).put("filePath", path));
		}
		JSONArray steps = new JSONArray();
		for (Map.Entry<Integer, String> step : o.mKind.mSteps.entrySet()) {
			String[] reached = o.mHistory.get(step.getKey());
			steps.put(new JSONObject().put("statusName", step.getValue()).put("createTime", reached == null ? "" : reached[0])
					.put(o.mKind == OPENBOX ? "flowDescription" : "productDescription", reached == null ? "" : reached[1])
					.put("status", step.getKey()));
		}
		return Main.status(1).put("baseInfo", base).put("fileList", files).put("detailList", steps);
	}

	/** Sets the status, records the step in the timeline and the repair's start and end times. */
	private static void move(Order o, int status, String text) {
		int index = o.mKind.index(status);
		o.mHistory.keySet().removeIf(s -> o.mKind.index(s) > index);
		o.mHistory.put(status, new String[] { Main.now(), text });
		o.mStatus = status;
		if ((o.mKind == REPAIR || o.mKind == LC) && status == 4) {
			o.mDealStart = Main.now();
			o.mDealEnd = "";
		} else if ((o.mKind == REPAIR || o.mKind == LC) && status > 4 && !o.mDealStart.isEmpty() && o.mDealEnd.isEmpty()) {
			o.mDealEnd = Main.now();
		}
	}

	private static Object fee(Main.Req req, boolean accept, Kind... kinds) {
		Accounts.User u = Accounts.check(req);
		if (u == null) {
			return Main.status(Accounts.REFUSED);
		}
		Order o = find(u, req.get("id"), kinds);
		if (o == null || o.mStatus != 2) {
			return Main.status(2);
		}
		if (accept) {
			String type = req.get("paymentType");
			JSONArray payTypes = Data.list("payTypes");
			try {
				type = payTypes.getString(Integer.parseInt(type));
			} catch (RuntimeException e) {
			}
			move(o, 3, "用户已接受费用，付款方式：" + type);
		} else {
			move(o, 5, "用户拒绝了费用" + (req.get("reason").isEmpty() ? "" : "：" + req.get("reason")));
		}
		Main.log("[服务单 " + o.mId + "] " + u.mName + (accept ? " 接受了费用 -> 状态 3" : " 拒绝了费用 -> 状态 5"));
		return Main.status(1);
	}

	private static Object comment(Main.Req req, Kind... kinds) {
		Accounts.User u = Accounts.check(req);
		if (u == null) {
			return Main.status(Accounts.REFUSED);
		}
		Order o = find(u, req.get("id"), kinds);
		if (o == null || o.mStatus != o.mKind.mEvaluate) {
			return Main.status(2);
		}
		String text = "用户评价 " + req.get("evalutionvalue") + " 星" + (req.get("evalutiondes").isEmpty() ? "" : "：" + req.get("evalutiondes"));
		int finish = new ArrayList<>(o.mKind.mSteps.keySet()).get(o.mKind.index(o.mKind.mEvaluate) + 1);
		move(o, finish, text);
		Main.log("[服务单 " + o.mId + "] " + u.mName + " " + text + " -> 状态 " + finish);
		return Main.status(1);
	}

	private static void ordersCommand(String[] args, String rest) {
		for (Order o : sOrders) {
			Main.log(o.mId + " " + o.mKind.mName + " " + o.mUser + " " + o.mFlowNum + " 状态 " + o.mStatus + " "
					+ o.mKind.mSteps.get(o.mStatus) + " (可选: " + o.mKind.mSteps + ")");
		}
		Store.listOrders();
	}

	/** move <id> <status> [text]: the back office moves a service order (or a store order T...). */
	private static void moveCommand(String[] args, String rest) {
		if (args.length < 2) {
			Main.log("用法: move <单号> <状态> [说明]");
			return;
		}
		if (args[0].startsWith("T")) {
			Store.move(args[0], args[1]);
			return;
		}
		for (Order o : sOrders) {
			if (o.mId.equals(args[0])) {
				int status = Integer.parseInt(args[1]);
				if (!o.mKind.mSteps.containsKey(status)) {
					Main.log(o.mKind.mName + " 的状态只有 " + o.mKind.mSteps);
					return;
				}
				String text = Main.rest(args, 2);
				move(o, status, text.isEmpty() ? o.mKind.mSteps.get(status) : text);
				Main.log(o.mId + " -> 状态 " + status + " " + o.mKind.mSteps.get(status));
				return;
			}
		}
		Main.log("没有服务单 " + args[0]);
	}
}
