package com.talberel.service.module.im.service;

import com.talberel.service.module.im.service.IChatCallBack;
import com.talberel.service.module.im.service.Message;

/**
 * The chat service (RemoteService) as ChatService calls it.
 */
interface IRemoteService {

	void endMessage();

	void bindMessage();

	void registerChatCallBack(IChatCallBack listener);

	void sendMessage(in Message message);

	void endConnect();
}
