/*
 * Stands in for the chat server: the IM address call, the IM HTTP calls under /WebSocket/cgi/
 * (online agents, queue in and out, rating, service types) and the chat socket (frames of a
 * 4-byte big-endian length and UTF-8 JSON: bind, heartbeat, chat messages acknowledged by id and
 * delivered once, end of chat). The agents are the console: queue, take, say, close; everything a
 * user writes shows on the console.
 */
package server;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class Chat {

	static class Conn {
		Socket mSocket;
		OutputStream mOut;
		String mAccount = "";
	}

	/** The latest bound connection of each account. */
	private static final Map<String, Conn> sBound = new HashMap<>();
	/** Waiting users by agent, first come first. */
	private static final Map<String, List<String>> sQueues = new LinkedHashMap<>();
	/** Running chats: user -> agent. */
	private static final Map<String, String> sChats = new HashMap<>();
	/** Ids of the chat messages already delivered to the agents. */
	private static final Set<String> sSeen = new HashSet<>();
	private static final Map<String, List<Integer>> sRatings = new HashMap<>();

	static void register() {
		for (JSONObject agent : Data.objects("agents")) {
			sQueues.put(agent.getString("account"), new ArrayList<>());
		}
		Main.route("action_Im_addressList.action", req -> new JSONObject().put("websocket", "127.0.0.1")
				.put("websocketPort", String.valueOf(Main.sHttpPort)).put("minaPort", Main.sChatPort)
				.put("minaServer", new JSONArray().put("127.0.0.1")));
		Main.route("rt_queryOnlineService.action", Chat::agents);
		Main.route("rt_requestService.action", Chat::requestService);
		Main.route("rt_cancelRequestService.action", Chat::cancelRequest);
		Main.route("rt_evaluateService.action", Chat::evaluate);
		Main.route("rt_serviceTypeList.action", req -> Data.list("serviceTypes").length() == 0 ? "no data" : Data.list("serviceTypes"));
		Main.command("queue", Chat::queueCommand);
		Main.command("take", Chat::takeCommand);
		Main.command("say", Chat::sayCommand);
		Main.command("close", Chat::closeCommand);
	}

	private static Object agents(Main.Req req) {
		JSONArray out = new JSONArray();
		for (JSONObject agent : Data.objects("agents")) {
			String account = agent.getString("account");
			String level = agent.getString("serviceLevel");
			List<Integer> ratings = sRatings.get(account);
			if (ratings != null) {
				level = String.format("%.1f", ratings.stream().mapToInt(Integer::intValue).average().getAsDouble());
			}
			out.put(new JSONObject().put("account", account).put("headImgUrl", agent.getString("headImg"))
					.put("basePath", Main.sBase + "img/").put("waitNumber", sQueues.get(account).size())
					.put("serviceLevel", level).put("serviceNumber", agent.getString("serviceNumber")));
		}
		return out;
	}

	private static Object requestService(Main.Req req) {
		String agent = req.get("receiver");
		String user = req.get("account");
		List<String> queue = sQueues.get(agent);
		if (queue == null) {
			return "offline";
		}
		if (Accounts.user(user) == null) {
			return "parameter_error";
		}
		if (queue.contains(user) || agent.equals(sChats.get(user))) {
			return "already in queue";
		}
		queue.add(user);
		Main.log("[对话] " + user + " 排队等待 " + agent + " (第 " + queue.size() + " 位; take " + user + " 接入)");
		return queue.size() == 1 ? "ok" : String.valueOf(queue.size());
	}

	private static Object cancelRequest(Main.Req req) {
		List<String> queue = sQueues.get(req.get("receiver"));
		if (queue != null && queue.remove(req.get("account"))) {
			Main.log("[对话] " + req.get("account") + " 不再排队等待 " + req.get("receiver"));
		}
		return "ok";
	}

	private static Object evaluate(Main.Req req) {
		String agent = req.get("receiver");
		String value = req.has("evaluateValue") ? req.get("evaluateValue") : req.get("evalutionvalue");
		if (!sQueues.containsKey(agent)) {
			return "fail";
		}
		int score;
		try {
			score = Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return "fail";
		}
		sRatings.computeIfAbsent(agent, k -> new ArrayList<>()).add(score);
		String text = req.has("evaluateContent") ? req.get("evaluateContent") : req.get("evalutiondes");
		Main.log("[对话] " + req.get("account") + " 给 " + agent + " 评价 " + score + " 星" + (text.isEmpty() ? "" : "：" + text));
		return "ok";
	}

	static void start(int port) throws Exception {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					socket.setTcpNoDelay(true);
					Conn conn = new Conn();
					conn.mSocket = socket;
					conn.mOut = socket.getOutputStream();
					new Thread(() -> read(conn), "chat-" + socket.getPort()).start();
				} catch (Exception e) {
					Main.log("[对话] accept: " + e);
				}
			}
		}, "chat-accept");
		accept.start();
	}

	/** Reads the frames of one connection: a 4-byte big-endian length, then that many bytes of UTF-8 JSON. */
	private static void read(Conn conn) {
		try (Socket socket = conn.mSocket) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			while (true) {
				int length = in.readInt();
				if (length < 0 || length > (16 << 20)) {
					break;
				}
				byte[] bytes = new byte[length];
				in.readFully(bytes);
				String text = new String(bytes, StandardCharsets.UTF_8);
				synchronized (Main.LOCK) {
					frame(conn, text);
				}
			}
		} catch (EOFException e) {
		} catch (Exception e) {
			Main.log("[对话] 连接出错: " + e);
		}
		synchronized (Main.LOCK) {
			if (sBound.get(conn.mAccount) == conn) {
				sBound.remove(conn.mAccount);
				Main.log("[对话] " + conn.mAccount + " 断开了连接");
			}
		}
	}

	private static void frame(Conn conn, String text) {
		JSONObject frame;
		try {
			frame = new JSONObject(text);
		} catch (Exception e) {
			Main.log("[对话] 无法解析的帧: " + text);
			return;
		}
		String type = frame.optString("messageType");
		if (type.equals("bind")) {
			String account = frame.optString("account");
			if (Accounts.user(account) == null) {
				write(conn, reply("1", null));
				Main.log("[对话] 绑定被拒绝: " + account);
				return;
			}
			conn.mAccount = account;
			sBound.put(account, conn);
			write(conn, reply("0", null));
			Main.log("[对话] " + account + " 已连接 (" + frame.optString("deviceType") + ")");
		} else if (type.equals("heart_beat")) {
			write(conn, reply("4", null));
		} else if (type.equals("chat_message")) {
			String id = frame.optString("messageId");
			write(conn, reply("2", id));
			if (sSeen.add(id)) {
				Main.log("[对话] " + frame.optString("sender") + " -> " + frame.optString("receiver") + ": " + frame.optString("body"));
			}
		} else if (type.equals("end_chat")) {
			String user = frame.optString("sender");
			sChats.remove(user);
			write(conn, reply("3", frame.optString("messageId")));
			Main.log("[对话] " + user + " 结束了与 " + frame.optString("receiver") + " 的对话");
		} else if (!type.equals("reply")) {
			write(conn, reply("5", null));
		}
	}

	private static JSONObject reply(String code, String message) {
		JSONObject reply = new JSONObject().put("messageType", "reply").put("code", code);
		if (message != null) {
			reply.put("message", message);
		}
		return reply;
	}

	/** One frame in one write: the length and the payload together. */
	private static boolean write(Conn conn, JSONObject frame) {
		byte[] payload = frame.toString().getBytes(StandardCharsets.UTF_8);
		ByteBuffer buffer = ByteBuffer.allocate(payload.length + 4).putInt(payload.length).put(payload);
		try {
			conn.mOut.write(buffer.array());
			conn.mOut.flush();
			return true;
		} catch (Exception e) {
			Main.log("[对话] 发送失败 (" + conn.mAccount + "): " + e);
			return false;
		}
	}

	private static boolean sendChat(String agent, String user, String text) {
		Conn conn = sBound.get(user);
		if (conn == null) {
			Main.log("[对话] " + user + " 没有连接");
			return false;
		}
		JSONObject frame = new JSONObject().put("messageType", "chat_message").put("messageId", UUID.randomUUID().toString())
				.put("timeStamp", Main.now()).put("sender", agent).put("receiver", user)
				.put("body", URLEncoder.encode(text, StandardCharsets.UTF_8));
		if (write(conn, frame)) {
			Main.log("[对话] " + agent + " -> " + user + ": " + text);
			return true;
		}
		return false;
	}

	private static void queueCommand(String[] args, String rest) {
		for (Map.Entry<String, List<String>> e : sQueues.entrySet()) {
			Main.log(e.getKey() + " 排队: " + e.getValue());
		}
		Main.log("对话中: " + sChats + " , 已连接: " + sBound.keySet());
	}

	/** take <user> [first line]: the agent the user queued for takes them and says the first line. */
	private static void takeCommand(String[] args, String rest) {
		if (args.length < 1) {
			Main.log("用法: take <用户> [第一句话]");
			return;
		}
		String user = args[0];
		for (Map.Entry<String, List<String>> e : sQueues.entrySet()) {
			if (e.getValue().contains(user)) {
				String agent = e.getKey();
				String text = Main.rest(args, 1);
				if (sendChat(agent, user, text.isEmpty() ? "您好，我是客服 " + agent + "，请问有什么可以帮您？" : text)) {
					e.getValue().remove(user);
					sChats.put(user, agent);
				}
				return;
			}
		}
		Main.log(user + " 没有在排队");
	}

	private static void sayCommand(String[] args, String rest) {
		String agent = args.length > 1 ? sChats.get(args[0]) : null;
		if (agent == null) {
			Main.log("用法: say <对话中的用户> <话>");
			return;
		}
		sendChat(agent, args[0], Main.rest(args, 1));
	}

	private static void closeCommand(String[] args, String rest) {
		String agent = args.length > 0 ? sChats.remove(args[0]) : null;
		if (agent == null) {
			Main.log("用法: close <对话中的用户>");
			return;
		}
		Conn conn = sBound.get(args[0]);
		if (conn != null) {
			write(conn, new JSONObject().put("messageType", "end_chat").put("messageId", UUID.randomUUID().toString())
					.put("sender", agent).put("receiver", args[0]));
		}
		Main.log("[对话] " + agent + " 结束了与 " + args[0] + " 的对话");
	}
}
