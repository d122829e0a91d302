/*
 * Lists the string values of the JSON protocol: messageType values, numeric-string codes for
 * server replies and client acknowledgements, request-service answers and a key for a message
 * body. Message builds frames with them. MainClientHandler compares incoming messageType values by
 * prefix and reply codes by exact string equality.
 */
package com.talberel.service.module.im.service;

public class MessageContants {

    /**
     * Codes the client sends back in its own reply frames; their values do not overlap the server
     * reply codes RETURN_BIND_OK through RETURN_FORCE_OFFLINE.
     */
    public final static String RETURN_CODE_MESSAGE_RECEIVED = "10";
    public final static String RETURN_CODE_NOTIFY_RECEIVED = "12";
    public final static String RETURN_CODE_ENDCHAT_RECEIVED = "11";
    public final static String RETURN_CODE_OFFLINE_RECEIVED = "9";

    public final static String RETURN_CODE_OFFLINE_RECEIVED_CALLBACK = "8";
	/**
	 * 绑定的消息
	 */
	public static final String TYPE_BIND = "bind";

	/**
	 * 服务器返回正确的消息
	 */
	public static final String TYPE_REPLY = "reply";

	/**
	 * 服务器返回错误的消息
	 */
	public static final String TYPE_RETURN = "return_code";

	/**
	 * 服务器下线
	 */
	public static final String TYPE_SERVICE_OFFLINE = "service_offline";

	/**
	 * 聊天消息
	 */
	public static final String TYPE_CHAT_MESSAGE = "chat_message";

	/**
	 * 系统消息
	 */
	public static final String TYPE_SYSTEM_MESSAGE = "system";

	/**
	 * 注销
	 */
	public static final String TYPE_LOGOUT = "logout_out";

	/**
	 * 主动下线
	 */
	public static final String TYPE_CLIENT_OFFLINE = "client_offline";

	/**
	 * Sole field of the frame built by createHeartBeatMessage.
	 */
	public static final String TYPE_HEART_BEAT = "heart_beat";

	/**
	 * 断开服务
	 */
	public static final String TYPE_END_CHAT = "end_chat";

	/**
	 * 请求服务
	 */
	public static final String TYPE_REQUEST_SERVICE = "request_service";
	/**
	 * Type of the request built by createGetOfflineMessage; replies with code
	 * RETURN_OFFLINE_MESSAGE are routed to handlerOfflineAck.
	 */
	public static final String TYPE_OFFLINE_MESSAGE = "offline_message";
	/**
	 * 绑定返回0成功
	 */
	public static final String RETURN_BIND_OK = "0";

	/**
	 * 绑定返回1失败
	 */
	public static final String RETURN_BIND_FAIL = "1";

	/**
	 * 发送消息返回消息2成功
	 */
	public static final String RETURN_SEND_MESSAGE_OK = "2";

	/**
	 * 断开服务3
	 */
	public static final String RETURN_END_CHAT_OK = "3";

	/**
	 * 心跳消息4
	 */
	public static final String RETURN_SEND_HEART_OK = "4";
	/**
	 * 未知类型的消息5
	 */
	public static final String RETURN_UNKONW_TYPE = "5";

	/**
	 * 消息离线的返回6
	 */
	public static final String RETURN_OFFLINE_MESSAGE = "6";

	/**
	 * 被强制下线 7
	 */
	public static final String RETURN_FORCE_OFFLINE = "7";

	/**
	 * 请求连接服务器的回调
	 */
	public static final String REQUEST_SERVICE_OK = "ok";

	/**
	 * 当前连接数练到了上限
	 */
	public static final String REQUEST_SERVICE_ERROR = "error";

	/**
	 * 请求连接排队
	 */
	public static final String REQUEST_SERVICE_WAIT = "wait";

	/**
	 * 传递消息内容的key
	 */
	public static final String POST_MESSAGE_BODY = "messageBody";
}
