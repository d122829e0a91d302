/*
 * Keeps one MINA socket session to the chat server and bridges it to the client that binds to this
 * service. A client registers an IChatCallBack, then calls bindMessage. That marks offline
 * messages as wanted, connects on a pool thread to the host and port given by the callback, and
 * writes a bind message. Each connector gets a MainClientHandler built with this service. The
 * public handler methods react to session events, acks, incoming data and idle time: they store
 * incoming text through MessageHelper, pass it to the callback, broadcast it and write receipts
 * back. A connectivity receiver reconnects when a network becomes active while messages are wanted
 * and no session exists.
 */
package com.talberel.service.module.im.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.talberel.service.common.LogManager;
import com.talberel.service.common.Urls;
import com.talberel.service.db.MessageHelper;
import com.talberel.service.utils.DateUtils;
import com.talberel.service.utils.ThreadPoolManager;

import java.net.InetSocketAddress;
import java.net.URLDecoder;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 远程服务
 */
public class RemoteService extends Service {

    /**
     * Legacy system broadcast action for network changes; it is the only action registered for
     * connectReceiver in onCreate.
     */
    public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Current server session; null means disconnected. The connect threads set it, while
     * endConnect, handlerSessionClosedAck and onDestroy clear it. Every write path checks or uses
     * it.
     */
    private IoSession mSession = null;
    /**
     * Set while a connectAndBind attempt is in flight so a second call does not start another
     * connection; the finally block in that attempt clears it.
     */
    private volatile boolean isConnecting = false;

    /**
     * True from bindMessage until endConnect; connectReceiver only reconnects while it is true.
     */
    protected boolean isNeedOffMessage = false;

    /**
     * The single registered client callback; each registration replaces it. It supplies host, port
     * and conversation id, and receives acks and incoming messages.
     */
    private IChatCallBack mChatCallbacBack;


    /***
     * 远程服务器回调对象
     */
    private final Binder mBinder = new IRemoteService.Stub() {

        /***
         * 结束对话
         */
        @Override
        public void endMessage() throws RemoteException {
            // With no callback nothing is sent, since the end message is built from the callback.
            if (mChatCallbacBack != null) {
                writeMessage(Message.createEndChatMessage(mChatCallbacBack));
            }
        }

        /***
         * 绑定消息
         */
        @Override
        public void bindMessage() throws RemoteException {
            LogManager.i("ChatService bindMessage");
            // Set before connecting so a later network change can also trigger a reconnect if this
            // attempt fails.
            isNeedOffMessage = true;
            connectAndBind();
        }

        /***
         * 注册回调对象
         * @param listener
         */
        @Override
        public void registerChatCallBack(IChatCallBack listener) throws RemoteException {
            mChatCallbacBack = listener;
        }

        @Override
        public void sendMessage(Message message) throws RemoteException {
            // The message is stored locally before it is written, so it is kept even when no
            // session exists and writeMessage drops it.
            MessageHelper.getInstance(getBaseContext()).insertMessage(message);
            handlerSendMessage(message);
        }

        @Override
        public void endConnect() throws RemoteException {
            RemoteService.this.endConnect();
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        LogManager.i("RemoteService onBind");
        // Every client gets the same stub instance, so they share one session and one callback
        // slot.
        return mBinder;
    }

    /***
     * 连接服务器
     */
    public void connect() {
        LogManager.i("RemoteService connect");
        // Uses the fixed IM host and port from Urls instead of the callback's, and writes no bind
        // message after connecting.
        if (mSession == null) {
            ThreadPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    IoConnector conn = new NioSocketConnector();
                    conn.setConnectTimeoutMillis(20000);
                    conn.getFilterChain().addLast("codec", new ProtocolCodecFilter(new MessageCodecFactory()));
                    conn.setHandler(new MainClientHandler(RemoteService.this));
                    conn.getSessionConfig().setBothIdleTime(30);
                    try {
                        ConnectFuture future = conn.connect(new InetSocketAddress(Urls.Link.IM_MIMA_HOST, Urls.Link.IM_PORT));
                        // Blocks the pool thread until the connect succeeds or the 20-second
                        // timeout ends; on failure getSession throws, the catch swallows it, and
                        // mSession stays null.
                        future.awaitUninterruptibly();
                        mSession = future.getSession();
                        LogManager.i("RemoteService connect successfully");
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /***
     * 链接并且绑定消息
     */
    public void connectAndBind() {
        LogManager.i("RemoteService connectAndBind");
        // Connects only when there is no session and no attempt already running.
        if (mSession == null && !isConnecting) {
            isConnecting = true;
            ThreadPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    IoConnector conn = new NioSocketConnector();
                    conn.setConnectTimeoutMillis(20000);
                    conn.getFilterChain().addLast("codec", new ProtocolCodecFilter(new MessageCodecFactory()));
                    conn.setHandler(new MainClientHandler(RemoteService.this));
                    // With 30 seconds of silence in both directions, MINA reports the session as
                    // idle to the handler.
                    conn.getSessionConfig().setBothIdleTime(30);
                    try {
                        // Host and port come from the callback; if no callback is registered this
                        // throws inside the try, and the failure goes to handlerBindErrorAck.
                        ConnectFuture future = conn.connect(new InetSocketAddress(mChatCallbacBack.getHost(), mChatCallbacBack.getHostPort()));
                        future.awaitUninterruptibly();
                        mSession = future.getSession();
                        // The bind message is written as soon as the session is stored, so the
                        // server learns who this client is first.
                        handlerBindMessage();
                        LogManager.i("RemoteService connect successfully");
                    } catch (Exception e) {
                        try {
                            // Connect failures are reported to the client as bind errors; a
                            // RemoteException from that report is ignored.
                            handlerBindErrorAck();
                        } catch (RemoteException re) {
                        }
                    } finally {
                        // Cleared in finally so a later connectAndBind can retry after either
                        // success or failure.
                        isConnecting = false;
                    }
                }
            });
        }
    }

    /***
     * 结束连接
     */
    public void endConnect() {
        LogManager.i(" RemoteService endConnect");
        // Cleared first so network changes no longer trigger a reconnect after an explicit end.
        isNeedOffMessage = false;
        if (mSession != null) {
            // close(false) lets queued writes flush before the session closes; the reference is
            // dropped at once so new writes are skipped.
            mSession.close(false);
            mSession = null;
        }
    }


    /**
     * Handler on the background HandlerThread made in onCreate; in this class only its queue is
     * cleared.
     */
    private Handler mhander;


    @Override
    public void onCreate() {
        super.onCreate();
        LogManager.i("RemoteService onCreate");
        IntentFilter filter = new IntentFilter();
        filter.addAction(CONNECTIVITY_CHANGE_ACTION);
        // Priority 1000 places this receiver early among receivers for the connectivity broadcast.
        filter.setPriority(1000);
        registerReceiver(connectReceiver, filter);
        HandlerThread thread = new HandlerThread("RemoteService");
        thread.start();
        mhander = new Handler(thread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogManager.i("RemoteService onStartCommand");
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    public void handlerSessionOpenAck() {
        LogManager.i("RemoteService handlerSessionOpenAck ");
    }

    public void handlerSessionClosedAck() {
        LogManager.i("RemoteService handlerSessionClosedAck ");
        // Clearing the session lets connectAndBind and connectReceiver open a new one; pending
        // work on mhander is dropped.
        mSession = null;
        mhander.removeCallbacksAndMessages(null);
    }

    public void handlerBindMessage() throws RemoteException {
        LogManager.i("RemoteService create bindmessage ");
        try {
            // A null session or failed write lands in the catch and is reported as a bind error.
            mSession.write(Message.createBindMessage(mChatCallbacBack));
        } catch (Exception e) {
            if (mChatCallbacBack != null) {
                mChatCallbacBack.onBindErrorAck();
            }
        }
    }


    /***
     * 离线消息处理
     *
     * @param message
     */
    public void handlerOfflineAck(String message) {
        LogManager.i("RemoteService handlerOfflineAck ");
        // Writes the offline receipt straight to mSession without the null check that writeMessage
        // does.
        mSession.write(Message.createOfflineMessageRecevied());
    }


    /***
     * 绑定失败
     *
     * @throws RemoteException
     */
    public void handlerBindErrorAck() throws RemoteException {
        LogManager.i("RemoteService handlerBindErrorAck ");
        if (mChatCallbacBack != null) {
            mChatCallbacBack.onBindErrorAck();
        }
    }

    /***
     * 绑定成功
     *
     * @throws RemoteException
     */
    public void handlerBindSucessAck() throws RemoteException {
        LogManager.i("RemoteService handlerBindSucessAck ");
        if (mChatCallbacBack != null) {
            mChatCallbacBack.onBindSucessAck();
        }
    }

    /***
     * 消息发送成功
     *
     * @param messageid
     */
    public void handlerSendMessageSuccessAck(String messageid) {
        try {
            // A null id is ignored; RemoteException from the client is only printed.
            if (messageid != null) {
                LogManager.i("RemoteService handlerSendMessageSuccessAck ");
                mChatCallbacBack.onMessageSendSuccessAck(messageid);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /***
     * 处理json
     *
     * @param data
     * @throws JSONException
     */
    public void handlerReceiveMessage(String data) throws JSONException, RemoteException {
        // A missing messageId, timeStamp, sender, receiver or body makes getString throw
        // JSONException to the caller before anything is stored.
        JSONObject jsonObject = new JSONObject(data);
        Message message = new Message();
        message.setConversationId(mChatCallbacBack.getConversationID());
        message.setMessageId(jsonObject.getString("messageId"));
        String time = jsonObject.getString("timeStamp");
        // An empty timeStamp is replaced with the current local time in "yyyy-MM-dd HH:mm:ss", for
        // example "2000-01-01 08:30:00".
        if (TextUtils.isEmpty(time)) {
            message.setTimeStamp(DateUtils.getTime("yyyy-MM-dd HH:mm:ss"));
        } else {
            message.setTimeStamp(jsonObject.getString("timeStamp"));
        }
        message.setSender(jsonObject.getString("sender"));
        message.setReceiver(jsonObject.getString("receiver"));
        // The body arrives URL-encoded: "hi%20there" or "hi+there" decodes to "hi there".
        message.setBody(URLDecoder.decode(jsonObject.getString("body")));
        message.setType(Message.Type.TXT);
        message.setDirect(Message.Direct.RECEIVE);
        message.setStatus(Message.Status.SUCCESS);
        // Only when the insert reports success is the message passed on, broadcast and
        // acknowledged; otherwise nothing more happens and no receipt is sent.
        if (MessageHelper.getInstance(getBaseContext()).insertMessage(message)) {
            mChatCallbacBack.receiveMessage(message);
            Intent intent = new Intent("com.dahuatect.serivce.action.new.message");
            intent.putExtra("new_conversation_id", message.getConversationId());
            // Ordered broadcast carrying the conversation id, so receivers run one by one by
            // priority and can stop it.
            sendOrderedBroadcast(intent, null);
            writeMessage(Message.createMessageRecevied(message.getMessageId()));
        }
    }

    /***
     * 结束对话
     *
     * @param messageid
     */
    public void handlerEndMessage(String messageid) {
        LogManager.i(messageid);
        // The exit broadcast goes out before the callback; the receipt is written even if the
        // callback throws.
        Intent intent = new Intent("com.dahuatect.serivce.action.exit.chat");
        sendOrderedBroadcast(intent, null);
        try {
            mChatCallbacBack.endMessageAck(messageid);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        writeMessage(Message.createEndMessageRecevied(messageid));
    }

    /***
     *
     * 处理心跳消息
     */
    public void handlerHeartBeatMessage(IdleStatus status) {
        // The idle status is not used; every idle event sends the same heartbeat.
        writeMessage(Message.createHeartBeatMessage());
    }

    /***
     * 发送消息
     *
     * @param message
     */
    public void handlerSendMessage(Message message) {
        writeMessage(Message.createSendMessage(message));
    }


    /**
     * Every outgoing string passes through here; with no session the string is dropped silently,
     * so sendMessage relies on its earlier database insert.
     */
    private void writeMessage(String message) {
        if (mSession != null) {
            WriteFuture wf = mSession.write(message);
            wf.addListener(new IoFutureListener<IoFuture>() {
                @Override
                public void operationComplete(IoFuture future) {
                }
            });
        }
    }

    private BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, CONNECTIVITY_CHANGE_ACTION)) {
                NetworkInfo netWorkinfo = getActiveNetwork(context);
                // Null means no active network, which is ignored. Any active network clears
                // pending handler work and reconnects only if messages are wanted and no session
                // exists.
                if (netWorkinfo != null) {
                    LogManager.i("network changed active");
                    mhander.removeCallbacksAndMessages(null);
                    if (isNeedOffMessage && mSession == null)
                        connectAndBind();
                }
            }
        }
    };


    /***
     * 获取链接的网络
     *
     * @param context
     * @return
     */
    public NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager yields null, which onReceive treats as no network.
        return mConnMgr == null ? null : mConnMgr.getActiveNetworkInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the session reference and unregisters the receiver registered in onCreate.
        mSession = null;
        unregisterReceiver(connectReceiver);
    }

}
