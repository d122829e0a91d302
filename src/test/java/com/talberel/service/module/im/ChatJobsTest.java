/*
 * Exercises the in-app customer chat end to end against two local servers: the recording HTTP
 * server answers the IM address, agent list, queue and rating calls, while ChatServer plays the
 * chat socket and records every JSON frame the app sends. Tests first load the IM address and
 * register RemoteService's binder, then drive ImActivity, ChatActivity and EvaluateActivity and
 * check both the screens and the frames or requests they produce. Further cases cover an
 * unreachable chat server, a single connection when the network changes mid-connect, odd queue
 * replies and filtering agents by service type.
 */
package com.talberel.service.module.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.talberel.service.AppTestBase;
import com.talberel.service.R;
import com.talberel.service.RecordingServer;
import com.talberel.service.module.EvaluateActivity;
import com.talberel.service.module.ResourceManager;
import com.talberel.service.module.im.service.ChatService;
import com.talberel.service.module.im.service.ConversationManager;
import com.talberel.service.module.im.service.IconnectListener;
import com.talberel.service.module.im.service.Message;
import com.talberel.service.module.im.service.RemoteService;
import com.talberel.service.module.im.service.ServiceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ChatJobsTest extends AppTestBase {

	/**
	 * The chat server's side of the socket: frames of a 4-byte big-endian length and UTF-8 JSON. It
	 * answers a bind with reply 0 and each chat message with reply 2, and records every frame.
	 */
	static class ChatServer implements AutoCloseable {
		/**
		 * Created unbound so that the reuse-address option can still be set; that option must be
		 * set before bind to take effect.
		 */
		private final ServerSocket mServer = new ServerSocket();
		private final List<JSONObject> mFrames = new ArrayList<JSONObject>();
		private final List<Socket> mSockets = new ArrayList<Socket>();

		ChatServer(int port) throws IOException {
			// Lets each test rebind the same fixed port right after an earlier test closed it,
			// while the old connections may still linger in TIME_WAIT.
			mServer.setReuseAddress(true);
			mServer.bind(new InetSocketAddress("127.0.0.1", port));
			// The accept loop ends when close() closes mServer, because accept then throws the
			// IOException that is caught and ignored.
			new Thread(() -> {
				try {
					while (true) {
						Socket s = mServer.accept();
						// Turns off Nagle's algorithm so each small reply frame goes out at once
						// rather than waiting to be merged with later writes.
						s.setTcpNoDelay(true);
						// Inside the lambda, this is the ChatServer, so this lock is the same one
						// that send, frame and close hold.
						synchronized (this) {
							mSockets.add(s);
						}
						new Thread(() -> read(s)).start();
					}
				} catch (IOException closed) {
				}
			}).start();
		}

		/**
		 * One reader thread per connection; it runs until the socket closes or a frame fails to
		 * parse, since both throw out of the loop and are swallowed.
		 */
		private void read(Socket s) {
			try {
				DataInputStream in = new DataInputStream(s.getInputStream());
				while (true) {
					// readInt takes the 4-byte big-endian length prefix, and readFully then blocks
					// until the whole payload of that length has arrived.
					byte[] b = new byte[in.readInt()];
					in.readFully(b);
					JSONObject f = new JSONObject(new String(b, StandardCharsets.UTF_8));
					synchronized (this) {
						mFrames.add(f);
					}
					// getString throws when a frame has no messageType, which ends this reader;
					// frames of any type other than these two are recorded but not answered.
					String type = f.getString("messageType");
					if (type.equals("bind")) {
						send("{\"messageType\":\"reply\",\"code\":\"0\"}");
					} else if (type.equals("chat_message")) {
						// The reply echoes the frame's messageId in its message field, which is
						// what the app matches to mark that outgoing message as sent.
						send("{\"messageType\":\"reply\",\"code\":\"2\",\"message\":\"" + f.getString("messageId") + "\"}");
					}
				}
			} catch (Exception closed) {
			}
		}

		/** Writes one frame, in one piece, to the newest connection. */
		synchronized void send(String json) throws IOException {
			// The JSON is written as given, with no escaping, so callers must pass complete valid
			// JSON.
			byte[] b = json.getBytes(StandardCharsets.UTF_8);
			// Always writes to the last accepted socket, so it throws if no connection has been
			// accepted yet, and a reply to an older connection also goes to the newest one.
			OutputStream out = mSockets.get(mSockets.size() - 1).getOutputStream();
			// Prefix and payload go out in a single write so the client never sees the length
			// without its body from separate writes; ByteBuffer is big-endian by default, matching
			// readInt.
			out.write(ByteBuffer.allocate(4 + b.length).putInt(b.length).put(b).array());
			out.flush();
		}

		/** The newest frame of this type whose key has this value, or null. */
		synchronized JSONObject frame(String type, String key, String value) {
			// Scans from the newest frame back, so a repeated frame, such as a second reply for
			// m1, is the one returned.
			for (int i = mFrames.size() - 1; i >= 0; i--) {
				JSONObject f = mFrames.get(i);
				// With a null key only the type is compared and value is never used; otherwise a
				// frame missing the key has optString return an empty string, which only matches
				// an empty value.
				if (f.optString("messageType").equals(type) && (key == null || value.equals(f.optString(key)))) {
					return f;
				}
			}
			return null;
		}

		@Override
		public synchronized void close() throws IOException {
			// Closing the listening socket first ends the accept loop; closing each connection
			// then makes its reader's blocking read throw and stop.
			mServer.close();
			for (Socket s : mSockets) {
				s.close();
			}
		}
	}

	/**
	 * Waits until a matching frame has been recorded, failing with the type and value as the
	 * message, then looks it up again to return it.
	 */
	private static JSONObject await(ChatServer chat, String type, String key, String value) throws Exception {
		assertTrue(type + " " + value, idleUntil(() -> chat.frame(type, key, value) != null));
		return chat.frame(type, key, value);
	}

	/** The server's answer naming this host for the IM calls and minaPort for the chat socket. */
	private void replyImAddress(int minaPort) {
		// websocket and websocketPort point the IM HTTP calls at the recording server, while
		// minaServer and minaPort give the chat socket address; websocketPort is sent as a string
		// and minaPort as a number.
		server.reply("action_Im_addressList.action", "{\"websocket\":\"127.0.0.1\",\"websocketPort\":\"" + server.port
				+ "\",\"minaPort\":" + minaPort + ",\"minaServer\":[\"127.0.0.1\"]}");
	}

	/** The IM address loaded, as the app does at its start. */
	private void loadImAddress(int minaPort) throws InterruptedException {
		replyImAddress(minaPort);
		// Sends the address request with no callback and then polls isLoadIM until the app has
		// stored the reply.
		ResourceManager.getInstance().requestImData(null);
		assertTrue(idleUntil(() -> ResourceManager.getInstance().isLoadIM()));
	}

	/** The host's part: binding RemoteService gives its binder. */
	private static void bindRemoteService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, RemoteService.class);
		// Robolectric does not start a bound service on its own; registering this component and
		// the binder from a set-up RemoteService makes bindService for this intent deliver that
		// binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
				Robolectric.setupService(RemoteService.class).onBind(bind));
	}

	/** Taps the first agent row and opens the chat screen it starts. */
	private static ActivityController<ChatActivity> openChat(ImActivity im) {
		// Assumes the agent list already has at least one row.
		rows(im).getChildAt(0).findViewById(R.id.im_item_layout).performClick();
		// getNextStartedActivity consumes the intent, so each call returns the next chat screen
		// that was started.
		Intent intent = shadowOf(im).getNextStartedActivity();
		return Robolectric.buildActivity(ChatActivity.class, intent).setup();
	}

	/**
	 * Fills the input box and taps send; an empty text is passed on as well, so tests can check
	 * that nothing is sent.
	 */
	private static void send(ChatActivity activity, String text) {
		((EditText) activity.findViewById(R.id.et_sendmessage)).setText(text);
		activity.findViewById(R.id.btn_send).performClick();
	}

	@Test
	public void j27_chatWithAnAgent_leaveIt_thenAgentClosesAndUserRates() throws Exception {
		// Chat socket port is the HTTP port plus 10, which replyImAddress passes to the app.
		try (ChatServer chat = new ChatServer(server.port + 10)) {
			login("user1");
			replyImAddress(server.port + 10);
			server.reply("rt_queryOnlineService.action", "[{\"account\":\"agent1\",\"headImgUrl\":\"h.png\",\"basePath\":"
					+ "\"http://127.0.0.1:1/\",\"waitNumber\":0,\"serviceLevel\":\"4.5\",\"serviceNumber\":\"001\"}]");
			server.reply("rt_requestService.action", "3");
			server.reply("rt_evaluateService.action", "ok");
			bindRemoteService();

			ImActivity im = Robolectric.buildActivity(ImActivity.class).setup().get();
			// The app's first frame is a bind naming the logged-in account and its device type.
			assertEquals("android", await(chat, "bind", "account", "user1").getString("deviceType"));
			assertTrue(idleUntil(() -> shows(im, "在线客服(1)")));
			assertTrue(shows(im, "agent1"));
			// The agent's waitNumber in the reply is 0, yet the row is expected to show a queue of
			// 1.
			assertTrue(shows(im, "排队人数：1"));

			// Chat 1: queue, messages both ways, the user leaves.
			ActivityController<ChatActivity> c1 = openChat(im);
			ChatActivity chat1 = c1.get();
			assertTrue(shows(chat1, "您好，客服agent1将为您服务，回复1查询排队情况"));
			// Opening a chat posts rt_requestService with the agent as receiver, and the reply "3"
			// becomes the wait message below.
			RecordingServer.Request queue = awaitRequest("rt_requestService.action");
			assertEquals("/WebSocket/cgi/rt_requestService.action", queue.path);
			assertEquals("agent1", queue.get("receiver"));
			assertEquals("user1", queue.get("account"));
			assertEquals("127.0.0.1", queue.get("host"));
			assertTrue(idleUntil(() -> shows(chat1, "您前面还有3人，请稍候")));

			// The body is URL-encoded on the wire, and the screen is expected to show the decoded
			// text.
			chat.send("{\"messageType\":\"chat_message\",\"messageId\":\"m1\",\"timeStamp\":\"\",\"sender\":\"agent1\","
					+ "\"receiver\":\"user1\",\"body\":\"" + URLEncoder.encode("您好，请问有什么问题？", "UTF-8") + "\"}");
			assertTrue(idleUntil(() -> shows(chat1, "您好，请问有什么问题？")));
			// The app acknowledges each received chat message with a reply of code 10 that carries
			// the messageId.
			assertEquals("10", await(chat, "reply", "message", "m1").getString("code"));

			int rows = ((ListView) chat1.findViewById(R.id.chat_list)).getCount();
			// An empty message must not add a row to the chat list.
			send(chat1, "");
			assertEquals(rows, ((ListView) chat1.findViewById(R.id.chat_list)).getCount());
			send(chat1, "摄像机无法开机");
			// The outgoing body is matched as plain text, unlike the encoded body of the incoming
			// message.
			JSONObject mine = await(chat, "chat_message", "body", "摄像机无法开机");
			assertEquals("user1", mine.getString("sender"));
			assertEquals("agent1", mine.getString("receiver"));
			List<Message> messages = ConversationManager.getInstance().getConversation().getMessages();
			// Takes the newest message in the conversation, which is the one just sent.
			Message sent = messages.get(messages.size() - 1);
			// The status only becomes SUCCESS after ChatServer's code 2 reply names this message's
			// id.
			assertTrue(idleUntil(() -> sent.getStatus() == Message.Status.SUCCESS));
			assertTrue(shows(chat1, "摄像机无法开机"));

			// Back on an open chat asks for confirmation; the positive button sends end_chat to
			// the agent and posts a rating of 5.
			chat1.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			clickDialogButton(AlertDialog.BUTTON_POSITIVE);
			assertEquals("agent1", await(chat, "end_chat", "sender", "user1").getString("receiver"));
			RecordingServer.Request rating = awaitRequest("rt_evaluateService.action");
			assertEquals("5", rating.get("evaluateValue"));
			assertEquals("agent1", rating.get("receiver"));
			assertTrue(chat1.isFinishing());
			// The first chat screen is taken through its whole lifecycle before the second chat
			// opens.
			c1.pause().stop().destroy();

			// Chat 2: the agent closes it, the user rates it.
			ActivityController<ChatActivity> c2 = openChat(im);
			// An end_chat from the agent is acknowledged with code 11 and raises a dialog; its
			// negative button leads to the rating screen.
			chat.send("{\"messageType\":\"end_chat\",\"messageId\":\"e1\"}");
			assertEquals("11", await(chat, "reply", "message", "e1").getString("code"));
			assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null
					&& shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "客服已结束本次会话(0)")));
			clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
			Intent rate = shadowOf(c2.get()).getNextStartedActivity();
			assertEquals("chat", rate.getStringExtra("type"));
			EvaluateActivity evaluate = Robolectric.buildActivity(EvaluateActivity.class, rate).setup().get();
			((RatingBar) evaluate.findViewById(R.id.evaluate_rank)).setRating(4);
			// Submitting with no content puts an error on the content field and sends nothing.
			evaluate.findViewById(R.id.evaluate_submit).performClick();
			assertEquals("请输入评价内容",
					((EditText) evaluate.findViewById(R.id.evaluate_content)).getError().toString());
			((EditText) evaluate.findViewById(R.id.evaluate_content)).setText("回复及时");
			evaluate.findViewById(R.id.evaluate_submit).performClick();
			// Two rating requests in total: the automatic one from the first chat and this one.
			assertTrue(idleUntil(() -> server.requests("rt_evaluateService.action").size() == 2));
			rating = server.last("rt_evaluateService.action");
			assertEquals("4", rating.get("evaluateValue"));
			assertEquals("回复及时", rating.get("evaluateContent"));
			assertEquals("agent1", rating.get("receiver"));
			assertTrue(idleUntil(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast())));
		}
	}

	@Test
	public void chatServerUnreachable_connectFailShows() throws Exception {
		login("user1");
		replyImAddress(server.port + 11); // no chat server listens there
		bindRemoteService();
		Robolectric.buildActivity(ImActivity.class).setup();
		// The failure is expected to show as a dialog rather than a toast.
		assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "连接客服失败(0)")));
	}

	@Test
	public void connectWithoutListener_bindsTheChatService() {
		// No login or IM address here: only the binder is registered before connecting.
		bindRemoteService();
		ChatService service = ServiceManager.getChatManager(RuntimeEnvironment.getApplication());
		service.connect();
		idle();
		// A one-element array lets the anonymous listener set a flag the test can read.
		final boolean[] connected = { false };
		service.connect(new IconnectListener() {
			@Override
			public void onConnect() {
				connected[0] = true;
			}

			@Override
			public void onDisConnect() {
			}
		});
		// Checked straight after the call with no idle in between, so onConnect must be called
		// synchronously on the second connect.
		assertTrue(connected[0]);
	}

	@Test
	public void networkChangeWhileConnecting_oneConnection() throws Exception {
		try (ServerSocket chat = new ServerSocket()) {
			// A chat server whose queue is full: a new connect stays pending until it is drained.
			chat.bind(new InetSocketAddress("127.0.0.1", server.port + 10), 1);
			// With a backlog of 1, these two client connections fill the accept queue, so the
			// app's connect cannot complete until they are accepted.
			Socket first = new Socket("127.0.0.1", server.port + 10);
			Socket second = new Socket("127.0.0.1", server.port + 10);
			login("user1");
			loadImAddress(server.port + 10);
			bindRemoteService();
			ChatService service = ServiceManager.getChatManager(RuntimeEnvironment.getApplication());
			service.connect();
			idle();
			// Called with null after the pending connect has started.
			service.bindMessage(null);
			// The network changes while that connect is pending; then one connection comes, not two.
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RemoteService.CONNECTIVITY_CHANGE_ACTION));
			idle();
			// Accepting and closing the two filler connections drains the queue so the app's
			// pending connect can get through.
			chat.accept().close();
			chat.accept().close();
			first.close();
			second.close();
			// The app's connection must arrive within 5 seconds; the timeout makes accept throw
			// instead of blocking forever.
			chat.setSoTimeout(5000);
			chat.accept().close();
			// No second connection may follow within 2 seconds, despite the connectivity
			// broadcast.
			chat.setSoTimeout(2000);
			assertThrows(SocketTimeoutException.class, chat::accept);
		}
	}

	@Test
	public void emptyOrLongQueueReply_showsNothing_thenAWaitShows() throws Exception {
		login("user1");
		loadImAddress(server.port + 10);
		server.reply("rt_requestService.action", "");
		// The conversation is set up directly with an agent name, without going through the agent
		// list.
		String id = ConversationManager.getInstance().getConversationID();
		ConversationManager.getInstance().getConversation(id).setToChatUserName("agent1");
		// The extra name is spelled "conversionid", as the screen reads it.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("conversionid", id))
				.setup().get();
		// Opening the screen sends the first queue request, whose empty reply is expected to add
		// no wait line.
		awaitRequest("rt_requestService.action");
		// An 11-digit reply, too long for an int, is expected to be ignored as well.
		server.reply("rt_requestService.action", "12345678901");
		// Sending "1" makes the app query the queue again, as the welcome message tells the user.
		sends("rt_requestService.action", () -> send(chat, "1"));
		server.reply("rt_requestService.action", "2");
		sends("rt_requestService.action", () -> send(chat, "1"));
		// Only the reply "2" yields a wait line.
		assertTrue(idleUntil(() -> shows(chat, "您前面还有2人，请稍候")));
	}

	@Test
	public void filterByServiceType_keepsThatTypesAgents() throws Exception {
		loadImAddress(server.port + 10);
		server.reply("rt_serviceTypeList.action", "[{\"typeId\":\"1\",\"typeName\":\"售前咨询\"},"
				+ "{\"typeId\":\"2\",\"typeName\":\"技术支持\"}]");
		// The service types must be loaded before ImActivity opens, so the filter can offer them.
		ResourceManager.getInstance().requestCustomerList(null);
		assertTrue(idleUntil(() -> ResourceManager.getInstance().isLoadCustomerList()));
		server.reply("rt_queryOnlineService.action", "[" + agent("agent1", "1") + "," + agent("agent2", "2") + "]");
		ImActivity im = Robolectric.buildActivity(ImActivity.class).setup().get();
		click(im, R.id.im_filter);
		pick("技术支持");
		// Picking the type whose typeId is 2 keeps only the agent whose serviceNumber is 2.
		assertTrue(idleUntil(() -> shows(im, "在线客服(1)")));
		assertTrue(shows(im, "agent2"));
		assertFalse(shows(im, "agent1"));
	}

	/**
	 * Builds one agent entry for the online-agents reply; the type argument goes into
	 * serviceNumber, which the filter test matches against typeId.
	 */
	private static String agent(String account, String type) {
		return "{\"account\":\"" + account + "\",\"headImgUrl\":\"h.png\",\"basePath\":\"http://127.0.0.1:1/\","
				+ "\"waitNumber\":0,\"serviceLevel\":\"4.5\",\"serviceNumber\":\"" + type + "\"}";
	}
}
