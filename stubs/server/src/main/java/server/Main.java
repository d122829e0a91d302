/*
 * Stands in for the service-centre HTTP server and the chat socket server that the app talks to,
 * which cannot be had here. This file starts both on 127.0.0.1 (HTTP on -Dhttp.port, default 8080,
 * every Urls.Link path under /dhsysws/ and the IM calls under /WebSocket/cgi/; the chat socket on
 * -Dchat.port, default 23456), reads the request fields the way the app sends them and runs the
 * back-office and agent console on stdin.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class Main {

	/** Every handler and console command runs under this lock, so the in-memory state needs no other. */
	static final Object LOCK = new Object();
	/** Page size of every paged list. */
	static final int PAGE_SIZE = 6;

	static int sHttpPort;
	static int sChatPort;
	/** Absolute base of every URL that a reply gives, e.g. http://127.0.0.1:8080/dhsysws/ */
	static String sBase;

	private static final Map<String, Route> sRoutes = new HashMap<>();
	private static final Map<String, Command> sCommands = new LinkedHashMap<>();

	/** One request: its method, the file part of its path, the sub path under a folder, its fields. */
	static class Req {
		String mMethod;
		String mName;
		String mSub = "";
		Map<String, String> mParams = new HashMap<>();

		String get(String key) {
			String value = mParams.get(key);
			return value == null ? "" : value;
		}

		boolean has(String key) {
			return mParams.containsKey(key);
		}
	}

	/** A reply with its own content type (pages, pictures, files). */
	static class Body {
		String mType;
		byte[] mBytes;
		String mLocation;

		Body(String type, byte[] bytes) {
			mType = type;
			mBytes = bytes;
		}
	}

	interface Route {
		Object handle(Req req) throws Exception;
	}

	interface Command {
		void run(String[] args, String rest);
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		sHttpPort = Integer.getInteger("http.port", 8080);
		sChatPort = Integer.getInteger("chat.port", 23456);
		sBase = "http://127.0.0.1:" + sHttpPort + "/dhsysws/";
		Data.load();
		Accounts.register();
		Service.register();
		Orders.register();
		Store.register();
		Chat.register();
		command("help", (a, r) -> help());
		command("quit", (a, r) -> System.exit(0));

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", sHttpPort), 0);
		server.createContext("/", Main::serve);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		Chat.start(sChatPort);
		log("服务中心替身已启动: HTTP " + sBase + " , 聊天端口 127.0.0.1:" + sChatPort + " (输入 help 查看命令)");
		console();
	}

	static void route(String name, Route route) {
		sRoutes.put(name, route);
	}

	static void command(String name, Command command) {
		sCommands.put(name, command);
	}

	private static void help() {
		log("命令: " + String.join(", ", sCommands.keySet()));
		log("  orders                       列出所有服务单和商城订单");
		log("  move <单号> <状态> [说明]     把服务单或商城订单改到另一状态 (例: move D1 2 上门费 50 元)");
		log("  reply <fb|wr> <编号> <内容>   回复意见反馈或保修申请");
		log("  user <用户名> <ok|lock|forbid> 账户状态");
		log("  queue / take <用户> [话] / say <用户> <话> / close <用户>   客服: 排队、接入、发言、结束");
		log("  quit                         停止");
	}

	/** The console: one command a line. At the end of stdin the servers keep running. */
	private static void console() throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			String[] parts = line.split("\\s+");
			Command command = sCommands.get(parts[0]);
			if (command == null) {
				log("未知命令: " + parts[0] + " (help 查看命令)");
				continue;
			}
			String[] args = new String[parts.length - 1];
			System.arraycopy(parts, 1, args, 0, args.length);
			synchronized (LOCK) {
				try {
					command.run(args, line.substring(parts[0].length()).trim());
				} catch (RuntimeException e) {
					log("命令出错: " + e);
				}
			}
		}
		Thread.currentThread().join();
	}

	/** Words from index from on, joined by spaces; "" when there are none. */
	static String rest(String[] args, int from) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < args.length; i++) {
			sb.append(i > from ? " " : "").append(args[i]);
		}
		return sb.toString();
	}

	private static void serve(HttpExchange ex) {
		try {
			Req req = new Req();
			req.mMethod = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
			String rest;
			if (path.startsWith("/dhsysws/")) {
				rest = path.substring("/dhsysws/".length());
			} else if (path.startsWith("/WebSocket/cgi/")) {
				rest = path.substring("/WebSocket/cgi/".length());
			} else {
				rest = null;
			}
			Object reply = null;
			if (rest != null) {
				int slash = rest.indexOf('/');
				if (slash >= 0) {
					req.mSub = rest.substring(slash + 1);
					rest = rest.substring(0, slash);
				}
				req.mName = rest;
				parseForm(ex.getRequestURI().getRawQuery(), req.mParams);
				byte[] body = ex.getRequestBody().readAllBytes();
				if (body.length > 0) {
					parseForm(new String(body, StandardCharsets.UTF_8), req.mParams);
				}
				Route route = sRoutes.get(rest);
				if (route != null) {
					if (req.mSub.isEmpty()) {
						log("[http] " + req.mMethod + " " + rest + " " + brief(req.mParams));
					}
					synchronized (LOCK) {
						reply = route.handle(req);
					}
				}
			}
			send(ex, reply);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				byte[] bytes = ("server error: " + e).getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
				ex.sendResponseHeaders(500, bytes.length);
				ex.getResponseBody().write(bytes);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, Object reply) throws Exception {
		int code = 200;
		String type;
		byte[] bytes;
		if (reply == null) {
			code = 404;
			type = "text/plain;charset=UTF-8";
			bytes = "not found".getBytes(StandardCharsets.UTF_8);
		} else if (reply instanceof Body) {
			Body body = (Body) reply;
			type = body.mType;
			bytes = body.mBytes;
			if (body.mLocation != null) {
				code = 303;
				ex.getResponseHeaders().set("Location", body.mLocation);
			}
		} else if (reply instanceof JSONObject || reply instanceof JSONArray) {
			type = "application/json;charset=UTF-8";
			bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		} else {
			type = "text/plain;charset=UTF-8";
			bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** The request fields for the log, long values (pictures) cut short. */
	private static String brief(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			String value = e.getValue();
			if (value.length() > 120) {
				value = value.substring(0, 120) + "…(" + value.length() + ")";
			}
			sb.append(e.getKey()).append('=').append(value).append(' ');
		}
		return sb.toString().trim();
	}

	static void log(String line) {
		System.out.println(line);
		System.out.flush();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static JSONObject status(int status) {
		return new JSONObject().put("status", status);
	}

	/** {status:1, data:[...]} or, with no entries, {status:3}. */
	static JSONObject wrapped(List<JSONObject> entries) {
		if (entries.isEmpty()) {
			return status(3);
		}
		return status(1).put("data", new JSONArray(entries));
	}

	/** One page of entries, counted from "1" as the app sends currentPage; {status:3} with no entries. */
	static JSONObject page(List<JSONObject> entries, String currentPage) {
		if (entries.isEmpty()) {
			return status(3);
		}
		int page = 1;
		try {
			page = Math.max(1, Integer.parseInt(currentPage.trim()));
		} catch (NumberFormatException e) {
		}
		int total = (entries.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		int from = Math.min((page - 1) * PAGE_SIZE, entries.size());
		int to = Math.min(from + PAGE_SIZE, entries.size());
		return status(1).put("totalPage", total).put("data", new JSONArray(entries.subList(from, to)));
	}

	static <T> List<T> reversed(List<T> list) {
		List<T> copy = new ArrayList<>(list);
		Collections.reverse(copy);
		return copy;
	}

	static Body html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "<title>" + esc(title) + "</title>"
				+ "<style>body{font-family:sans-serif;margin:12px;color:#333}h2{color:#1565C0}"
				+ "img{max-width:100%}td{padding:4px 8px}</style></head><body>"
				+ body + "</body></html>";
		return new Body("text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
