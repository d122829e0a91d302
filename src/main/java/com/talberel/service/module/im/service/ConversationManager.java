/*
 * Keeps one shared table of conversations keyed by id, plus the id of the current one. Looking up
 * a conversation by id creates it if absent and makes it current. The lookup without an id,
 * addMessage and clear then act on that current conversation.
 */
package com.talberel.service.module.im.service;

import java.util.Hashtable;
import java.util.UUID;

public class ConversationManager {
	private static ConversationManager sConversationManger;
	/**
	 * Null until getConversation(id) or getConversationID runs. Hashtable rejects a null key, so
	 * getConversation() and addMessage need it set.
	 */
	private String mConversationsID;
	private Hashtable<String, Conversation> mConversations = new Hashtable<String, Conversation>();

	private ConversationManager() {
		super();
	}

	public static ConversationManager getInstance() {
		if (sConversationManger == null) {
			sConversationManger = new ConversationManager();
		}
		return sConversationManger;
	}

	public Conversation getConversation(String conversationID) {
		Conversation conversation = mConversations.get(conversationID);
		if (null == conversation) {
			conversation = new Conversation(conversationID);
			mConversations.put(conversationID, conversation);
		}
		mConversationsID = conversationID;
		return conversation;
	}

	public Conversation getConversation() {
		return mConversations.get(mConversationsID);
	}

	public void addMessage(Message message) {
		mConversations.get(mConversationsID).addMessage(message);
	}

	public String getConversationID() {
		if (null == mConversationsID) {
			mConversationsID = UUID.randomUUID().toString();
			getConversation(mConversationsID);
		}
		return mConversationsID;
	}

	public void clear() {
		if (null != mConversationsID)
			mConversations.get(mConversationsID).getMessages().clear();
		mConversationsID = null;
	}
}
