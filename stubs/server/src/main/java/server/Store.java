/*
 * Stands in for the store part of the service-centre server: categories, products by category
 * (paged) and by name, the home page's featured products, the product page with a buy form that
 * makes an order for the account, the order page and the account's orders. The back office moves
 * a store order to another trade status from the console (move T...).
 */
package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class Store {

	private static final List<JSONObject> sOrders = new ArrayList<>();
	private static int sNextOrder = 1;

	static void register() {
		Main.route("action_ShopAppInterface_categoryList.action", req -> Main.wrapped(Data.objects("storeCategories")));
		Main.route("action_ShopAppInterface_productList.action", Store::products);
		Main.route("action_ShopAppInterface_homePrdocutList.action", Store::homeProducts);
		Main.route("action_ShopAppInterface_myProductOrderList.action", Store::myOrders);
		Main.route("detail.jsp", Store::productPage);
		Main.route("buy.jsp", Store::buy);
		Main.route("order_re_confirm.jsp", Store::orderPage);
	}

	private static JSONObject product(JSONObject p) {
		return new JSONObject().put("productId", p.getString("productId")).put("productPrice", p.getString("productPrice"))
				.put("productSer", p.getString("productSer")).put("imageName", p.getString("image"))
				.put("imagePath", Main.sBase + "img/").put("productName", p.getString("productName"))
				.put("productDes", p.getString("productDes"));
	}

	private static Object products(Main.Req req) {
		String category = req.get("categoryId");
		String name = req.get("productName").trim().toLowerCase();
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject p : Data.objects("products")) {
			if ((!req.has("categoryId") || p.getString("categoryId").equals(category))
					&& p.getString("productName").toLowerCase().contains(name)) {
				out.add(product(p));
			}
		}
		return Main.page(out, req.get("currentPage"));
	}

	private static Object homeProducts(Main.Req req) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject p : Data.objects("products")) {
			if (p.getBoolean("home")) {
				out.add(product(p));
			}
		}
		return Main.wrapped(out);
	}

	private static Object myOrders(Main.Req req) {
		Accounts.User u = Accounts.check(req);
		if (u == null) {
			return Main.status(Accounts.REFUSED);
		}
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : Main.reversed(sOrders)) {
			if (o.getString("user").equals(u.mName)) {
				out.add(new JSONObject().put("tradeNo", o.getString("tradeNo")).put("productName", o.getString("productName"))
						.put("qty", o.getString("qty")).put("totalPrice", o.getString("totalPrice"))
						.put("tradeStatusCode", o.getInt("tradeStatusCode")).put("tradeStatusName", statusName(o))
						.put("productImage", o.getString("productImage")));
			}
		}
		return Main.page(out, req.get("currentPage"));
	}

	private static String statusName(JSONObject order) {
		return Data.sCatalogue.getJSONObject("tradeStatuses").optString(String.valueOf(order.getInt("tradeStatusCode")));
	}

	private static Object productPage(Main.Req req) {
		JSONObject p = Data.find("products", "productId", req.get("productId"));
		if (p == null) {
			return null;
		}
		String account = req.get("account");
		StringBuilder body = new StringBuilder();
		body.append("<h2>").append(Main.esc(p.getString("productName"))).append("</h2>")
				.append("<img src=\"").append(Data.imageUrl(p.getString("image"))).append("\">")
				.append("<p>型号：").append(Main.esc(p.getString("productSer"))).append("</p>")
				.append("<p>").append(Main.esc(p.getString("productDes"))).append("</p>")
				.append("<p>价格：￥").append(Main.esc(p.getString("productPrice"))).append("</p>");
		if (Accounts.user(account) == null) {
			body.append("<p>请先登录后再购买。</p>");
		} else {
			body.append("<form method=\"post\" action=\"").append(Main.sBase).append("buy.jsp\">")
					.append("<input type=\"hidden\" name=\"productId\" value=\"").append(Main.esc(p.getString("productId"))).append("\">")
					.append("<input type=\"hidden\" name=\"account\" value=\"").append(Main.esc(account)).append("\">")
					.append("数量：<input type=\"number\" name=\"qty\" value=\"1\" min=\"1\"> ")
					.append("<button id=\"buy\" type=\"submit\">立即购买</button></form>");
		}
		return Main.html(p.getString("productName"), body.toString());
	}

	private static Object buy(Main.Req req) {
		JSONObject p = Data.find("products", "productId", req.get("productId"));
		Accounts.User u = Accounts.user(req.get("account"));
		int qty;
		try {
			qty = Integer.parseInt(req.get("qty").trim());
		} catch (NumberFormatException e) {
			qty = 0;
		}
		if (p == null || u == null || qty < 1) {
			return Main.html("下单失败", "<h2>下单失败</h2><p>商品、账户或数量不对。</p>");
		}
		String tradeNo = "T" + Main.today().replace("-", "") + String.format("%04d", sNextOrder++);
		BigDecimal total = new BigDecimal(p.getString("productPrice")).multiply(BigDecimal.valueOf(qty)).setScale(2);
		sOrders.add(new JSONObject().put("tradeNo", tradeNo).put("user", u.mName).put("productId", p.getString("productId"))
				.put("productName", p.getString("productName")).put("qty", String.valueOf(qty))
				.put("totalPrice", total.toPlainString()).put("tradeStatusCode", 1)
				.put("productImage", Data.imageUrl(p.getString("image"))).put("createTime", Main.now()));
		Main.log("[商城订单 " + tradeNo + "] " + u.mName + " 购买 " + p.getString("productName") + " x" + qty + " 共 ￥" + total.toPlainString());
		Main.Body redirect = new Main.Body("text/plain;charset=UTF-8", new byte[0]);
		redirect.mLocation = Main.sBase + "order_re_confirm.jsp?tradeNo=" + tradeNo;
		return redirect;
	}

	private static JSONObject order(String tradeNo) {
		for (JSONObject o : sOrders) {
			if (o.getString("tradeNo").equals(tradeNo)) {
				return o;
			}
		}
		return null;
	}

	private static Object orderPage(Main.Req req) {
		JSONObject o = order(req.get("tradeNo"));
		if (o == null) {
			return null;
		}
		return Main.html("订单 " + o.getString("tradeNo"), "<h2>订单 " + Main.esc(o.getString("tradeNo")) + "</h2>"
				+ "<img src=\"" + o.getString("productImage") + "\"><table>"
				+ "<tr><td>商品</td><td>" + Main.esc(o.getString("productName")) + "</td></tr>"
				+ "<tr><td>数量</td><td>" + o.getString("qty") + "</td></tr>"
				+ "<tr><td>总价</td><td>￥" + o.getString("totalPrice") + "</td></tr>"
				+ "<tr><td>状态</td><td>" + Main.esc(statusName(o)) + "</td></tr>"
				+ "<tr><td>下单时间</td><td>" + o.getString("createTime") + "</td></tr></table>");
	}

	static void listOrders() {
		for (JSONObject o : sOrders) {
			Main.log(o.getString("tradeNo") + " 商城订单 " + o.getString("user") + " " + o.getString("productName") + " x"
					+ o.getString("qty") + " 状态 " + o.getInt("tradeStatusCode") + " " + statusName(o)
					+ " (可选: " + Data.sCatalogue.getJSONObject("tradeStatuses") + ")");
		}
	}

	static void move(String tradeNo, String status) {
		JSONObject o = order(tradeNo);
		if (o == null || !Data.sCatalogue.getJSONObject("tradeStatuses").has(status)) {
			Main.log("没有订单 " + tradeNo + " 或状态 " + status);
			return;
		}
		o.put("tradeStatusCode", Integer.parseInt(status));
		Main.log(tradeNo + " -> " + statusName(o));
	}
}
