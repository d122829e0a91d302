/*
 * Stands in for the service-centre server's information part: home ads and news, hot problems
 * with their answer pages, videos and their pages, service stations, product lines, the warranty
 * query and warranty requests, feedback, the PK password reset, the version check with the file it
 * offers, and the service-policy and download-centre pages. The back office answers feedback and
 * warranty requests from the console (reply).
 */
package server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

class Service {

	private static final List<JSONObject> sWarrantyRequests = new ArrayList<>();
	private static final List<JSONObject> sFeedback = new ArrayList<>();
	private static int sNextWarrantyRequest = 1;
	private static int sNextFeedback = 1;

	static void register() {
		Main.route("action_ServiceCenter_adList.action", Service::ads);
		Main.route("action_ServiceCenter_notice.action", Service::news);
		Main.route("action_ServiceCenter_questionList.action", Service::questions);
		Main.route("action_ServiceCenter_subQuestionList.action", Service::subQuestions);
		Main.route("question.jsp", req -> answerPage(req, false));
		Main.route("question_en.jsp", req -> answerPage(req, true));
		Main.route("action_ServiceCenter_videoList.action", Service::videos);
		Main.route("video.jsp", Service::videoPage);
		Main.route("action_ServiceCenter_serviceStationList.action", Service::stations);
		Main.route("action_ServiceCenter_productLineList.action", Service::productLines);
		Main.route("action_ServiceCenter_warrantyQuery.action", Service::warrantyQuery);
		Main.route("action_Wr_saveWr.action", Service::saveWarrantyRequest);
		Main.route("action_Wr_wrList.action", Service::warrantyRequests);
		Main.route("action_ServiceCenter_saveFeedBack.action", Service::saveFeedback);
		Main.route("action_ServiceCenter_feedBackList.action", Service::feedbackList);
		Main.route("action_ResetPkPwd_reset.action", Service::resetPk);
		Main.route("action_AppInterface_showVersion.action", Service::version);
		Main.route("download", Service::download);
		Main.route("download_center.jsp", Service::downloadCentre);
		Main.route("service_policy.jsp", req -> Main.html("服务政策", Data.sCatalogue.getString("policy")));
		Main.route("service_policy_en.jsp", req -> Main.html("Service policy", Data.sCatalogue.getString("policyEn")));
		Main.command("reply", Service::replyCommand);
	}

	private static String domestic(Main.Req req) {
		return req.get("domestic").equals("2") ? "2" : "1";
	}

	private static Object ads(Main.Req req) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject ad : Data.objects("ads")) {
			out.add(new JSONObject().put("iconurl", Data.imageUrl(ad.getString("image"))).put("des", ad.getString("des")));
		}
		return Main.wrapped(out);
	}

	private static Object news(Main.Req req) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject n : Data.objects("news")) {
			if (n.getString("domestic").equals(domestic(req))) {
				out.add(new JSONObject().put("title", n.getString("title")).put("content", n.getString("content")));
			}
		}
		return Main.wrapped(out);
	}

	private static Object questions(Main.Req req) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject q : Data.objects("questions")) {
			out.add(new JSONObject().put("id", q.getString("id")).put("questionName", q.getString("questionName"))
					.put("questionEnName", q.getString("questionEnName")));
		}
		return Main.wrapped(out);
	}

	private static Object subQuestions(Main.Req req) {
		JSONObject q = Data.find("questions", "id", req.get("id"));
		List<JSONObject> out = new ArrayList<>();
		if (q != null) {
			JSONArray subs = q.getJSONArray("subs");
			for (int i = 0; i < subs.length(); i++) {
				JSONObject s = subs.getJSONObject(i);
				out.add(new JSONObject().put("id", s.getString("id"))
						.put("subQuestionName", s.getString(domestic(req).equals("2") ? "nameEn" : "name")));
			}
		}
		return Main.wrapped(out);
	}

	private static Object answerPage(Main.Req req, boolean english) {
		for (JSONObject q : Data.objects("questions")) {
			JSONArray subs = q.getJSONArray("subs");
			for (int i = 0; i < subs.length(); i++) {
				JSONObject s = subs.getJSONObject(i);
				if (s.getString("id").equals(req.get("id"))) {
					String name = s.getString(english ? "nameEn" : "name");
					return Main.html(name, "<h2>" + Main.esc(name) + "</h2><p>"
							+ Main.esc(s.getString(english ? "answerEn" : "answer")) + "</p>");
				}
			}
		}
		return null;
	}

	private static Object videos(Main.Req req) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject v : Data.objects("videos")) {
			out.add(new JSONObject().put("id", v.getString("id")).put("videoName", v.getString("videoName"))
					.put("videoDes", v.getString("videoDes")).put("videoSize", v.getString("videoSize"))
					.put("videoCreateTime", v.getString("videoCreateTime"))
					.put("videoUrl", Main.sBase + "video.jsp?id=" + v.getString("id"))
					.put("videoIconUrl", Data.imageUrl(v.getString("image"))));
		}
		return Main.page(out, req.get("currentPage"));
	}

	private static Object videoPage(Main.Req req) {
		JSONObject v = Data.find("videos", "id", req.get("id"));
		if (v == null) {
			return null;
		}
		return Main.html(v.getString("videoName"), "<h2>" + Main.esc(v.getString("videoName")) + "</h2>"
				+ "<img src=\"" + Data.imageUrl(v.getString("image")) + "\"><p>" + Main.esc(v.getString("videoDes"))
				+ "</p><p>大小 " + Main.esc(v.getString("videoSize")) + " · 发布于 " + Main.esc(v.getString("videoCreateTime")) + "</p>");
	}

	private static Object stations(Main.Req req) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject s : Data.objects("stations")) {
			if (s.getString("domestic").equals(domestic(req))) {
				JSONObject o = new JSONObject();
				for (String key : new String[] { "address", "telephone", "city", "province", "latitude", "longitude", "depart", "contact" }) {
					o.put(key, s.getString(key));
				}
				out.add(o);
			}
		}
		return Main.wrapped(out);
	}

	private static Object productLines(Main.Req req) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject l : Data.objects("productLines")) {
			out.add(new JSONObject().put("id", l.getString("id")).put("lineName", l.getString("lineName"))
					.put("lineNameEn", l.getString("lineNameEn")));
		}
		return Main.wrapped(out);
	}

	private static Object warrantyQuery(Main.Req req) {
		JSONObject w = Data.find("warranty", "sn", req.get("sn").trim().toUpperCase());
		String result;
		if (w == null) {
			result = "无法判断";
		} else if (w.getString("endDate").compareTo(Main.today()) >= 0) {
			result = w.getString("product") + "：在保，保修截止" + w.getString("endDate");
		} else {
			result = w.getString("product") + "：已过保，保修已于" + w.getString("endDate") + "截止";
		}
		return Main.status(1).put("result", result);
	}

	private static Object saveWarrantyRequest(Main.Req req) {
		JSONObject form = new JSONObject(req.get("jsondata"));
		Accounts.User u = Accounts.check(form.optString("username"), form.optString("token"));
		if (u == null) {
			return Main.status(Accounts.REFUSED);
		}
		List<String> pictures = Data.savePictures(form.optJSONArray("productIcon"));
		int id = sNextWarrantyRequest++;
		JSONObject r = new JSONObject().put("id", String.valueOf(id)).put("user", u.mName).put("createTime", Main.now())
				.put("picture", pictures.isEmpty() ? "" : Main.sBase + pictures.get(0))
				.put("registerNumber", "WR" + Main.today().replace("-", "") + String.format("%04d", id))
				.put("isReply", 0).put("replyContent", "").put("replyTime", "")
				.put("seriesNumber", form.optString("seriesNumber"));
		sWarrantyRequests.add(r);
		Main.log("[保修申请 wr " + id + "] " + u.mName + " 序列号 " + r.getString("seriesNumber") + ", 图片 " + pictures.size() + " 张");
		return Main.status(1);
	}

	private static Object warrantyRequests(Main.Req req) {
		Accounts.User u = Accounts.check(req);
		if (u == null) {
			return Main.status(Accounts.REFUSED);
		}
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject r : Main.reversed(sWarrantyRequests)) {
			if (r.getString("user").equals(u.mName)) {
				JSONObject o = new JSONObject(r.toString());
				o.remove("user");
				out.add(o);
			}
		}
		return Main.page(out, req.get("currentPage"));
	}

	private static Object saveFeedback(Main.Req req) {
		Accounts.User u = Accounts.check(req);
		if (u == null) {
			return Main.status(Accounts.REFUSED);
		}
		int id = sNextFeedback++;
		sFeedback.add(new JSONObject().put("id", id).put("user", u.mName).put("feedbackTitle", req.get("title"))
				.put("createTime", Main.now()).put("feedbackContent", req.get("suggestion")).put("replyContent", "")
				.put("isReply", 0));
		Main.log("[意见反馈 fb " + id + "] " + u.mName + ": " + req.get("title") + " / " + req.get("suggestion"));
		return Main.status(1);
	}

	private static Object feedbackList(Main.Req req) {
		Accounts.User u = Accounts.check(req);
		if (u == null) {
			return Main.status(Accounts.REFUSED);
		}
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject f : Main.reversed(sFeedback)) {
			if (f.getString("user").equals(u.mName)) {
				out.add(new JSONObject().put("feedbackTitle", f.getString("feedbackTitle"))
						.put("createTime", f.getString("createTime")).put("feedbackContent", f.getString("feedbackContent"))
						.put("replyContent", f.getString("replyContent")).put("isReply", f.getInt("isReply")));
			}
		}
		return Main.wrapped(out);
	}

	/** The scanned device code gives a reset code of six digits (for today). */
	private static Object resetPk(Main.Req req) {
		Accounts.User u = Accounts.check(req);
		if (u == null) {
			return Main.status(Accounts.REFUSED);
		}
		String scanned = req.get("resetCode").trim();
		if (scanned.isEmpty()) {
			return new JSONObject().put("status", "2");
		}
		String hex = Accounts.md5(scanned + "/" + Main.today());
		String code = String.format("%06d", Long.parseLong(hex.substring(0, 12), 16) % 1000000);
		Main.log("[PK 重置] " + u.mName + " 扫描 " + scanned + " -> 重置码 " + code);
		return new JSONObject().put("status", "1").put("data", code);
	}

	private static Object version(Main.Req req) {
		JSONObject v = Data.sCatalogue.getJSONObject("version");
		return Main.status(1).put("vercode", v.getInt("vercode")).put("vername", v.getString("vername"))
				.put("apkname", v.getString("apkname"))
				.put("updateinfo", v.getString(req.get("type").equals("2") ? "updateinfoEn" : "updateinfo"))
				.put("downurl", Main.sBase + "download/" + v.getString("apkname"));
	}

	/**
	 * The offered file: the APK given by -Dapk.file when there is one, otherwise a plain archive
	 * that names the version (a stand-in cannot offer a package signed like the app).
	 */
	private static Object download(Main.Req req) throws Exception {
		JSONObject v = Data.sCatalogue.getJSONObject("version");
		if (!req.mSub.equals(v.getString("apkname"))) {
			return null;
		}
		byte[] bytes;
		String apk = System.getProperty("apk.file");
		if (apk != null && Files.isRegularFile(Path.of(apk))) {
			bytes = Files.readAllBytes(Path.of(apk));
		} else {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("version.txt"));
				zip.write((v.getString("apkname") + " " + v.getString("vername") + " (" + v.getInt("vercode") + ")\n")
						.getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			bytes = out.toByteArray();
		}
		return new Main.Body("application/vnd.android.package-archive", bytes);
	}

	private static Object downloadCentre(Main.Req req) {
		JSONObject v = Data.sCatalogue.getJSONObject("version");
		String url = Main.sBase + "download/" + v.getString("apkname");
		return Main.html("下载中心", "<h2>下载中心</h2><table><tr><td>服务中心 App</td><td>" + Main.esc(v.getString("vername"))
				+ "</td><td><a href=\"" + url + "\">" + Main.esc(v.getString("apkname")) + "</a></td></tr></table><p>"
				+ Main.esc(v.getString("updateinfo")).replace("\n", "<br>") + "</p>");
	}

	/** reply fb|wr <id> <text>: the back office answers a feedback or a warranty request. */
	private static void replyCommand(String[] args, String rest) {
		if (args.length < 3) {
			for (JSONObject f : sFeedback) {
				Main.log("fb " + f.get("id") + " " + f.getString("user") + ": " + f.getString("feedbackTitle")
						+ (f.getInt("isReply") == 1 ? " (已回复)" : ""));
			}
			for (JSONObject r : sWarrantyRequests) {
				Main.log("wr " + r.getString("id") + " " + r.getString("user") + ": " + r.getString("seriesNumber")
						+ (r.getInt("isReply") == 1 ? " (已回复)" : ""));
			}
			return;
		}
		List<JSONObject> list = args[0].equals("fb") ? sFeedback : sWarrantyRequests;
		for (JSONObject o : list) {
			if (String.valueOf(o.get("id")).equals(args[1])) {
				o.put("isReply", 1).put("replyContent", Main.rest(args, 2));
				if (o.has("replyTime")) {
					o.put("replyTime", Main.now());
				}
				Main.log("已回复 " + args[0] + " " + args[1]);
				return;
			}
		}
		Main.log("没有 " + args[0] + " " + args[1]);
	}
}
