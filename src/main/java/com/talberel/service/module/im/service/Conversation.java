/*
 * Holds one chat's state: its id, names and avatar values for the user and the other party, and
 * the messages exchanged. Messages are appended once per id and read back by index or as the whole
 * list.
 */
package com.talberel.service.module.im.service;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Conversation {
	private String mUserName;
	private String mUserHead;
	private String mConversationId;
	private String mServiceName;
	private String mServiceHead;
	/**
	 * Created only by the constructor that takes an id; wrapped so that single add and get calls
	 * are synchronized.
	 */
	private List<Message> mMessages;

	public String getUserHead() {
		return mUserHead;
	}

	public void setUserHead(String mUserHead) {
		this.mUserHead = mUserHead;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public String getConversationId() {
		return mConversationId;
	}

	public void setConversationId(String mConversationId) {
		this.mConversationId = mConversationId;
	}

	public String getToChatUserName() {
		return mServiceName;
	}

	public void setToChatUserName(String mToChatUserName) {
		this.mServiceName = mToChatUserName;
	}

	public String getToChatUserHead() {
		return mServiceHead;
	}

	public void setToChatUserHead(String mToChatUserHead) {
		this.mServiceHead = mToChatUserHead;
	}

	public List<Message> getMessages() {
		return mMessages;
	}

	public Message getMessage(int position) {
		// An index at or past the end yields null instead of throwing; for example, with two
		// messages, position 2 returns null.
		return position >= mMessages.size() ? null : mMessages.get(position);
	}

	public void addMessage(Message message) {
		// TextUtils.equals treats two null ids as equal, so only one message without an id is
		// kept.
		for (Message m : mMessages) {
			if (TextUtils.equals(m.getMessageId(), message.getMessageId()))
				return;
		}
		mMessages.add(message);
	}

	public Conversation(String conversationid) {
		super();
		this.mConversationId = conversationid;
		if (mMessages == null)
			mMessages = Collections.synchronizedList(new ArrayList<Message>());
	}

	public Conversation() {
		super();
	}

}
