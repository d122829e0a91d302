/*
 * Models one chat message that can cross process boundaries as a Parcelable, and builds the JSON
 * text frames the client sends: chat messages, binding, heartbeats, offline-message requests,
 * end-chat requests and acknowledgements. Outgoing messages start from createSendMessage(Type),
 * get sender, receiver and body set, and are serialized by createSendMessage(Message). Each
 * builder catches its own exceptions and returns whatever fields were put before the failure.
 */
package com.talberel.service.module.im.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.talberel.service.common.Urls;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Parcelable {
	/**
	 * Defaults to the configured IM host. The parcel constructor overwrites it with the parceled
	 * value, and no setter exists.
	 */
	private String mHost = Urls.Link.IM_MIMA_HOST;
	public String mMessageId;
	public Direct mDirect;
	public Type mType;
	public Status mStatus;
	public String mSender;
	public String mReceiver;
	public String mBody;
	public String mConversationId;
	public String mTimeStamp;

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Type {
		TXT, IMAGE
	}

	public enum Status {
		CREATE, SUCCESS, FAIL, INPROGRESS
	}

	public Message() {
	}

	/**
	 * Parameter order matches the write order in writeToParcel. Direct, type and status must be
	 * exact enum constant names, because Enum.valueOf throws on any other text, including null.
	 */
	public Message(String messgeid, String direct, String type, String status,
			 String sender, String receiver, String body, String host, String converid, String timestamp) {
		this.mMessageId = messgeid;
		this.mDirect = Direct.valueOf(direct);
		this.mType = Type.valueOf(type);
		this.mStatus = Status.valueOf(status);
		this.mSender = sender;
		this.mReceiver = receiver;
		this.mBody = body;
		this.mHost = host;
		this.mConversationId = converid;
		this.mTimeStamp = timestamp;

	}

	public String getConversationId() {
		return mConversationId;
	}

	public void setConversationId(String mConversationId) {
		this.mConversationId = mConversationId;
	}

	public String getHost() {
		return mHost;
	}

	public String getTimeStamp() {
		return mTimeStamp;
	}

	public void setTimeStamp(String mTimeStamp) {
		this.mTimeStamp = mTimeStamp;
	}

	public String getMessageId() {
		return mMessageId;
	}

	public void setMessageId(String mId) {
		this.mMessageId = mId;
	}

	public Direct getDirect() {
		return mDirect;
	}

	public void setDirect(Direct mDirect) {
		this.mDirect = mDirect;
	}

	public Type getType() {
		return mType;
	}

	public void setType(Type mType) {
		this.mType = mType;
	}

	public Status getStatus() {
		return mStatus;
	}

	public void setStatus(Status mStatus) {
		this.mStatus = mStatus;
	}

	public String getSender() {
		return mSender;
	}

	public void setSender(String mSender) {
		this.mSender = mSender;
	}

	public String getReceiver() {
		return mReceiver;
	}

	public void setReceiver(String mReceiver) {
		this.mReceiver = mReceiver;
	}

	public String getBody() {
		return mBody;
	}

	public void setBody(String mBody) {
		this.mBody = mBody;
	}

	/**
	 * Makes an outgoing message in CREATE status with a random UUID id; sender, receiver, body,
	 * conversation id and timestamp are left for the caller.
	 */
	public static Message createSendMessage(Type type) {
		Message message = new Message();
		message.setType(type);
		message.setStatus(Status.CREATE);
		message.setDirect(Direct.SEND);
		message.setMessageId(UUID.randomUUID().toString());
		return message;
	}

	/**
	 * Only sender, receiver, body, host and messageId go on the wire; type, status, conversation
	 * id and timestamp stay local. With org.json, putting a null value removes the key, so an
	 * unset body is left out.
	 */
	public static String createSendMessage(Message message) {
		JSONObject jsonObject = new JSONObject();
		try {
			// 将consumer发送给service
			jsonObject.put("messageType",
					MessageContants.TYPE_CHAT_MESSAGE);

			// 得到消息发送的发送者
			jsonObject.put("sender", message.getSender());
			// 得到消息发送的接收者
			jsonObject.put("receiver", message.getReceiver());
			// 消息主题
			jsonObject.put("body", message.getBody());
			jsonObject.put("host", message.getHost());
			// 消息Id
			jsonObject.put("messageId", message.getMessageId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Account and IMEI come from the callback, and the catch on Exception also covers failures of
	 * those calls. For example, if getAccount throws, the result is {}.
	 */
	public static String createBindMessage(IChatCallBack callback) {
		JSONObject jsonObject = new JSONObject();
		try {
			// account用户信息
			jsonObject.put("account", callback.getAccount());
			// 当前的设备号信息
			jsonObject.put("deviceType", "android");
			jsonObject.put("deviceImei", callback.getDeviceImei());
			// 消息类型调用bind方法
			jsonObject.put("messageType", MessageContants.TYPE_BIND);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Carries only the type, with no account or id.
	 */
	public static String createHeartBeatMessage() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("messageType",
					MessageContants.TYPE_HEART_BEAT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();

	}

	public static String createGetOfflineMessage(IChatCallBack callBack) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("messageType",
					MessageContants.TYPE_OFFLINE_MESSAGE);
			jsonObject.put("account", callBack.getAccount());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();

	}

	/**
	 * Each call gives the request a fresh random messageId. Sender, receiver and host come from
	 * the callback rather than from a Message.
	 */
	public static String createEndChatMessage(IChatCallBack callBack) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("messageType",
					MessageContants.TYPE_END_CHAT);
			jsonObject.put("sender", callBack.getAccount());
			jsonObject.put("receiver", callBack.getReceiver());
			jsonObject.put("host", callBack.getHost());
			jsonObject.put("messageId", UUID.randomUUID().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Acknowledges a received chat message by echoing its id in the message field of a reply
	 * frame.
	 */
	public static String createMessageRecevied(String messageId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("messageType",
					MessageContants.TYPE_REPLY);
			jsonObject.put("code", MessageContants.RETURN_CODE_MESSAGE_RECEIVED);
			jsonObject.put("message", messageId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();

	}

	/**
	 * Same shape as the chat acknowledgement, with the end-chat code.
	 */
	public static String createEndMessageRecevied(String messageId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("messageType",
					MessageContants.TYPE_REPLY);
			jsonObject.put("code", MessageContants.RETURN_CODE_ENDCHAT_RECEIVED);
			jsonObject.put("message", messageId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Puts the offline-received code in both the code and the message fields; no id is echoed.
	 */
	public static String createOfflineMessageRecevied() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("messageType",
					MessageContants.TYPE_REPLY);
			jsonObject.put("code", MessageContants.RETURN_CODE_OFFLINE_RECEIVED);
			jsonObject.put("message", MessageContants.RETURN_CODE_OFFLINE_RECEIVED);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Enum fields are written by name and must be non-null, since toString is called on them.
		// The write order is the read order in CREATOR.
		dest.writeString(mMessageId);
		dest.writeString(mDirect.toString());
		dest.writeString(mType.toString());
		dest.writeString(mStatus.toString());
		dest.writeString(mSender);
		dest.writeString(mReceiver);
		dest.writeString(mBody);
		dest.writeString(mHost);
		dest.writeString(mConversationId);
		dest.writeString(mTimeStamp);
	}

	public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
		@Override
		public Message createFromParcel(Parcel in) {
			// Reads the ten strings in write order; mHost is set from the parcel, not from the
			// default.
			return new Message(in.readString(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readString(), in.readString(),in.readString(),in.readString());
		}

		@Override
		public Message[] newArray(int size) {
			return new Message[size];
		}
	};
}
