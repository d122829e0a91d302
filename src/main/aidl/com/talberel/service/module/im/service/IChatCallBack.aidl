package com.talberel.service.module.im.service;

import com.talberel.service.module.im.service.Message;

/**
 * What RemoteService asks of, and reports to, the app side (ChatService).
 */
interface IChatCallBack {

	void receiveMessage(in Message message);

	String getDeviceImei();

	String getConversationID();

	String getAccount();

	String getReceiver();

	String getHost();

	void onMessageSendSuccessAck(String messageid);

	void onBindSucessAck();

	void onBindErrorAck();

	void endMessageAck(String messageid);

	int getHostPort();
}
