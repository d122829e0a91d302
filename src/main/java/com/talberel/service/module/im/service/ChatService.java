/*
 * Connects the app to a bound RemoteService over AIDL. It binds the service and registers an
 * IChatCallBack stub, through which the service pulls identity and host data and pushes acks and
 * received messages. Pending sends are tracked in two tables keyed by message id. Each send and
 * each bind arms a delayed message on a private HandlerThread, so an ack that does not arrive
 * within TIME_OUT becomes an error; once an ack has removed a send's entries, a later timeout
 * finds nothing and does nothing. Callers must connect before bindMessage or sendMessage, because
 * both call mChatService directly.
 */
package com.talberel.service.module.im.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import com.talberel.service.account.Session;
import com.talberel.service.common.AppInfo;
import com.talberel.service.common.LogManager;
import com.talberel.service.common.Urls;
import com.talberel.service.db.MessageHelper;
import com.talberel.service.utils.DateUtils;

import java.util.Hashtable;

public class ChatService {

    /**
     * Timeout codes for mHandler: MSG_SEND carries the message id in obj, and MSG_BIND has no
     * payload.
     */
    public static final int MSG_SEND = 1;
    public static final int MSG_BIND = 2;

    /**
     * Intent actions, exposed to callers through the two getters below.
     */
    public static final String BROADCAST_ACTION_EXIT_CHAT = "com.dahuatect.serivce.action.exit.chat";
    public static final String BROADCAST_ACTION_NEW_MESSAGE = "com.dahuatect.serivce.action.new.message";
    public static final String KEY_DATA_NEW_CONVERSATION_ID = "new_conversation_id";

    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected.
     */
    protected IRemoteService mChatService;

    /**
     * Ack timeout for both sends and binds: 10 * 1000 = 10000 ms.
     */
    private static long TIME_OUT = 10 * 1000;

    /**
     * Pending sends: the listener to notify and the message whose status gets updated. Entries are
     * added on the caller's thread and removed on binder and handler threads, and Hashtable
     * synchronises each call.
     */
    public Hashtable<String, IMessageListener> mMessageListenerObserver = new Hashtable<String, IMessageListener>();
    public Hashtable<String, Message> mMessageObserver = new Hashtable<String, Message>();

    private IconnectListener mIconnectListener;

    /**
     * Set by a successful bind ack and cleared by a bind error, a bind timeout or endConnect; it
     * lets bindMessage answer at once.
     */
    protected boolean isBindMessage = false;
    private IMessageListener mBindCallback;

    private Handler mHandler;

    /**
     * On connect, the callback is registered before the connect listener fires, so the listener
     * can send right away.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogManager.i("onServiceDisconnected ");
            mChatService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mChatService = IRemoteService.Stub.asInterface(service);
            init();
            LogManager.i("onServiceConnected ");
            if (mIconnectListener != null) {
                mIconnectListener.onConnect();
            }
        }
    };

    private Context mContext;

    /**
     * Called by the remote service over binder, so these methods run on binder threads.
     */
    private IChatCallBack mChatCallBack = new IChatCallBack.Stub() {

        @Override
        public void receiveMessage(Message message) {
            ConversationManager.getInstance().addMessage(message);
        }

        @Override
        public String getDeviceImei() {
            return AppInfo.getIMEI(mContext);
        }

        @Override
        public String getConversationID() {
            return ConversationManager.getInstance().getConversationID();
        }

        @Override
        public String getAccount() {
            return Session.getInstance().getAccount();
        }

        @Override
        public String getReceiver() {
            return ConversationManager.getInstance().getConversation().getToChatUserName();
        }

        @Override
        public String getHost() {
            return Urls.Link.IM_MIMA_HOST;
        }

        // Notifies the listener, drops both entries, marks the message SUCCESS and persists it
        // through MessageHelper. An id that is unknown or has already timed out finds nothing.
        @Override
        public void onMessageSendSuccessAck(String messageid)
                throws RemoteException {
            Message message = mMessageObserver.get(messageid);
            IMessageListener listener = mMessageListenerObserver.get(messageid);
            if (listener != null) {
                listener.onSuccess();
                mHandler.removeCallbacksAndMessages(messageid);
                mMessageListenerObserver.remove(messageid);
            }
            if (message != null) {
                message.setStatus(com.talberel.service.module.im.service.Message.Status.SUCCESS);
                mMessageObserver.remove(messageid);
                MessageHelper.getInstance(mContext).updateMessage(message);
            }
        }

        // Records the bound state, notifies the bind listener and cancels the bind timeout.
        @Override
        public void onBindSucessAck() throws RemoteException {
            LogManager.i("chatmanager onBindSucessAck ");
            isBindMessage = true;
            if (mBindCallback != null) {
                mBindCallback.onSuccess();
            }
            mHandler.removeMessages(MSG_BIND);
        }

        @Override
        public void onBindErrorAck() throws RemoteException {
            isBindMessage = false;
            LogManager.i("chatmanager onBindErrorAck ");
            if (mBindCallback != null) {
                mBindCallback.onError();
            }
            mHandler.removeMessages(MSG_BIND);
        }

        // Drops every pending send whatever the id, so none of their listeners is called after
        // this.
        @Override
        public void endMessageAck(String messageid)
                throws RemoteException {
            mMessageListenerObserver.clear();
            mMessageObserver.clear();
        }

        @Override
        public int getHostPort() throws RemoteException {
            return Urls.Link.IM_PORT;
        }
    };

    /**
     * Each instance starts its own HandlerThread, and timeout handling, including listener onError
     * calls, runs on it.
     */
    public ChatService(Context context) {
        mContext = context;
        HandlerThread thread = new HandlerThread(getClass().getName());
        thread.start();
        mHandler = new Handler(thread.getLooper()) {

            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case MSG_SEND:
                        String messageid = (String) msg.obj;
                        handlerSendMessageFailAck(messageid);
                        break;

                    case MSG_BIND:
                        handlerBindMessageFailAck();
                        break;

                }
            }
        };

    }

    /**
     * When already connected, re-registers the callback and reports at once; otherwise binds, and
     * the listener fires from onServiceConnected.
     */
    public void connect(IconnectListener iconnectListener) {
        LogManager.i("connect ChatManager");
        if (mChatService == null) {
            mIconnectListener = iconnectListener;
            Intent service = new Intent(mContext, RemoteService.class);
            mContext.bindService(service, mServiceConnection,
                    Context.BIND_AUTO_CREATE);
        } else {
            init();
            iconnectListener.onConnect();
        }
    }

    /**
     * Binds without a listener; the callback is still registered in onServiceConnected.
     */
    public void connect() {
        LogManager.i("connect ChatManager");
        Intent service = new Intent(mContext, RemoteService.class);
        mContext.bindService(service, mServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Clears the bind flag first, so the next bindMessage goes to the service again.
     */
    public void endConnect() {
        try {
            LogManager.i("endConnect ChatManager");
            isBindMessage = false;
            if (mChatService != null) {
                mChatService.endConnect();
            }
        } catch (RemoteException e) {

        }
    }

    /**
     * Unbinds the connection that both connect methods bound.
     */
    public void disConnect() {
        mContext.unbindService(mServiceConnection);
    }

    /**
     * Any exception is printed and swallowed, including the NullPointerException thrown when the
     * service is not connected.
     */
    public void init() {
        LogManager.i("registerChatCallBack ");
        try {
            mChatService.registerChatCallBack(mChatCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Later bind acks and timeouts still update isBindMessage but notify nobody.
     */
    public void cancleBind() {
        mBindCallback = null;
    }

    /**
     * If already bound, reports success synchronously. Otherwise it arms the timeout before
     * calling the service, so a fast ack finds the timeout there to cancel; a call that throws
     * reports an error straight away.
     */
    public void bindMessage(IMessageListener iMessageListener) {
        LogManager.i("chatmanager bindMessage ");
        mBindCallback = iMessageListener;
        if (isBindMessage) {
            if (mBindCallback != null) {
                mHandler.removeMessages(MSG_BIND);
                mBindCallback.onSuccess();
            }
        } else {
            try {
                mHandler.sendEmptyMessageDelayed(MSG_BIND, TIME_OUT);
                mChatService.bindMessage();
            } catch (Exception e) {
                if (mBindCallback != null) {
                    mBindCallback.onError();
                }
            }

        }
    }

    public Conversation getConversation(String conversionid) {
        return ConversationManager.getInstance().getConversation(conversionid);
    }

    public void saveConversation(Conversation mConversion) {
        MessageHelper.getInstance(mContext).insertConversation(mConversion);
    }

    /**
     * Fills in the receiver from the current conversation, the sender from the session, and a
     * timestamp in the format MessageAdapter parses. It registers both entries and arms the
     * timeout before calling the service, so if the remote call throws, the timeout later reports
     * the failure.
     */
    public void sendMessage(Message message,
                            IMessageListener iMessageCallback) {
        message.setReceiver(ConversationManager.getInstance().getConversation().getToChatUserName());
        message.setSender(Session.getInstance().getAccount());
        message.setTimeStamp(DateUtils.getTime("yyyy-MM-dd HH:mm:ss"));
        mMessageListenerObserver.put(message.getMessageId(), iMessageCallback);
        mMessageObserver.put(message.getMessageId(), message);
        android.os.Message msg = mHandler.obtainMessage();
        msg.obj = message.getMessageId();
        msg.what = ChatService.MSG_SEND;
        mHandler.sendMessageDelayed(msg, TIME_OUT);
        try {
            mChatService.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Timeout path: reports the error to the listener, marks the message FAIL and persists it. A
     * null id is ignored.
     */
    public void handlerSendMessageFailAck(String messageid) {
        if (messageid != null) {
            IMessageListener listener = mMessageListenerObserver
                    .get(messageid);
            Message message = mMessageObserver.get(messageid);
            if (listener != null) {
                listener.onError();
                mMessageListenerObserver.remove(messageid);

            }
            if (message != null) {
                message.setStatus(com.talberel.service.module.im.service.Message.Status.FAIL);
                mMessageObserver.remove(messageid);
                MessageHelper.getInstance(mContext).updateMessage(message);
            }

        }
    }

    /**
     * Runs when no bind ack arrives within TIME_OUT.
     */
    protected void handlerBindMessageFailAck() {
        isBindMessage = false;
        LogManager.i("chatmanager onBindErrorAck ");
        if (mBindCallback != null) {
            mBindCallback.onError();
        }
    }

    /**
     * Drops pending sends locally before telling the service, so late acks for them find nothing.
     */
    public void endMessage() {
        LogManager.i("chatmanager endMessage ");
        try {
            mMessageListenerObserver.clear();
            mMessageObserver.clear();
            mChatService.endMessage();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getNewMessageBroadcastAction() {
        return BROADCAST_ACTION_NEW_MESSAGE;
    }

    public String getMessageExitBroadcastAction() {
        return BROADCAST_ACTION_EXIT_CHAT;
    }

    public String getConversationID() {
        return ConversationManager.getInstance().getConversationID();
    }

    public void clearConversation() {
        ConversationManager.getInstance().clear();
    }
}
