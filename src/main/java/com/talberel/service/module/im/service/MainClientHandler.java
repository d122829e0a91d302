/*
 * Bridges Apache MINA session events to a RemoteService. Session open, close and idle events are
 * forwarded directly. Each received frame is parsed as JSON and routed to a handler by its
 * messageType and, for replies, by its code. Exceptions are only printed.
 */
package com.talberel.service.module.im.service;

import android.util.Log;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.json.JSONException;
import org.json.JSONObject;

public class MainClientHandler extends IoHandlerAdapter {

	/**
	 * Set only by the one-argument constructor; every forwarding callback dereferences it.
	 */
	private RemoteService mChatService;

	public MainClientHandler() {
		super();
	}

	public MainClientHandler(RemoteService chatService) {
		super();
		this.mChatService = chatService;
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		cause.printStackTrace();
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		mChatService.handlerSessionOpenAck();
	}

	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		try {
			Log.i("devuser", "messageReceived " + message);
			JSONObject jsonObject = new JSONObject(message.toString());
			String messagetype = jsonObject.getString("messageType");
			// Types are matched by prefix in this order, so a type that begins with the reply
			// value is handled as a reply.
			if (messagetype.startsWith(MessageContants.TYPE_REPLY)) {
				// Reply codes not listed below are ignored. For a send confirmation the message
				// field carries the message id; for the offline reply it carries the content.
				String code = jsonObject.getString("code");
				if (code.equals(MessageContants.RETURN_BIND_FAIL)) {
					// 绑定用户失败消息
					mChatService.handlerBindErrorAck();
				} else if (code.equals(MessageContants.RETURN_BIND_OK)) {
					mChatService.handlerBindSucessAck();
					// 绑定用户成功消息
				} else if (code.equals(MessageContants.RETURN_SEND_MESSAGE_OK)) {
					// 发送消息成功消息
					String messageid = jsonObject.getString("message");
					mChatService.handlerSendMessageSuccessAck(messageid);
				} else if (code.equals(MessageContants.RETURN_OFFLINE_MESSAGE)) {
					// 客户端离线消息
					String messagecontent = jsonObject.getString("message");
					mChatService.handlerOfflineAck(messagecontent);
				}
			} else if (messagetype.startsWith(MessageContants.TYPE_CHAT_MESSAGE)) {
				// The raw frame text is passed on, not the parsed object.
				mChatService.handlerReceiveMessage(message.toString());
			} else if (messagetype.startsWith(MessageContants.TYPE_END_CHAT)) {
				String messageid = jsonObject.getString("messageId");
				mChatService.handlerEndMessage(messageid);
			}
		} catch (JSONException e) {
			// Covers text that is not JSON and any missing field such as messageType or code;
			// either one ends processing of that frame.
			e.printStackTrace();
		}
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {

	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		mChatService.handlerSessionClosedAck();
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {

	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
		mChatService.handlerHeartBeatMessage(status);
	}

}
