/*
 * Feeds a chat list from the messages of one conversation, which is looked up through the chat
 * service. For each row, getView inflates one of four layouts chosen by message type and
 * direction, and caches the row's child views in a ViewHolder. It then fills in the sender name,
 * avatar, text and send status, and shows a time header only when a message is not close in time
 * to the one before it. An outgoing text message whose status is none of the known ones is sent
 * while its row is being bound, and the send callbacks redraw the list on the UI thread. Tapping
 * the status icon of a sent row asks the activity to resend that position.
 */
package com.talberel.service.module.im;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talberel.service.R;
import com.talberel.service.account.UserInfo;
import com.talberel.service.common.DisplayImageOption;
import com.talberel.service.common.ToastHelper;
import com.talberel.service.module.im.service.ChatService;
import com.talberel.service.module.im.service.Conversation;
import com.talberel.service.module.im.service.IMessageListener;
import com.talberel.service.module.im.service.Message;
import com.talberel.service.module.im.service.ServiceManager;
import com.talberel.service.utils.DateUtils;
import com.duobgo.ui.dialogs.MaterialDialog;
import com.duobgo.ui.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MessageAdapter extends BaseAdapter {

    /**
     * The four row kinds returned by getItemViewType; they must stay within 0 to TYPE_MAX_COUNT -
     * 1 because the list uses them to index its pools of recycled views.
     */
    private final static int MESSAGE_TYPE_RECV_TXT = 0;
    private final static int MESSAGE_TYPE_SENT_TXT = 1;
    private final static int MESSAGE_TYPE_SENT_IMAGE = 2;
    private final static int MESSAGE_TYPE_RECV_IMAGE = 3;

    /**
     * Count of row kinds, derived from the largest constant: 3 + 1 = 4.
     */
    private final static int TYPE_MAX_COUNT = MESSAGE_TYPE_RECV_IMAGE + 1;


    /**
     * Shared chat service, used both to look up the conversation and to send messages.
     */
    private ChatService mChatManager;

    /**
     * Backs every position; getCount, getItem and getItemViewType read its message list live, so
     * changes appear after notifyDataSetChanged.
     */
    private Conversation mConversion;
    /**
     * Filled by casting the constructor argument, so any activity other than ChatActivity throws
     * ClassCastException; resend requests and UI-thread posting go through it.
     */
    private ChatActivity mActivity;

    /**
     * Avatar options: the customer service head for received rows and the user head for sent rows,
     * each used both as the loading image and the failure image.
     */
    private DisplayImageOptions mServiceOption;
    private DisplayImageOptions mUserOption;


    /**
     * The conversation is resolved by id once, here, so every later call reads that same
     * conversation object.
     */
    public MessageAdapter(Activity activiy, String conversionid) {
        super();
        this.mActivity = (ChatActivity) activiy;

        this.mChatManager = ServiceManager.getChatManager(mActivity);
        this.mConversion = mChatManager.getConversation(conversionid);
        this.mServiceOption = DisplayImageOption.createDefaultOption(R.drawable.ic_customer_service_head, R.drawable.ic_customer_service_head);
        this.mUserOption = DisplayImageOption.createDefaultOption(R.drawable.ic_user_head, R.drawable.ic_user_head);


    }

    @Override
    public int getCount() {
        return mConversion.getMessages().size();
    }

    @Override
    public Message getItem(int position) {
        return mConversion.getMessages().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not stay with its message when messages
        // are inserted ahead of it.
        return position;
    }

    /**
     * Because getItemViewType keeps text and image rows in separate pools, a recycled convertView
     * always carries a holder that was filled for the same layout.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Message item = getItem(position);
        ViewHolder holder;
        // A fresh row is inflated for this message, and the holder looks up ids by message type:
        // picture layouts use iv_sendPicture, percentage and progressBar, while text layouts use
        // tv_chatcontent and pb_sending for the same holder slots.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createViewByMessage(item, parent, position);
            if (item.getType() == Message.Type.IMAGE) {
                try {
                    holder.iv = ((ImageView) convertView
                            .findViewById(R.id.iv_sendPicture));
                    holder.head_iv = (CircleImageView) convertView
                            .findViewById(R.id.iv_userhead);
                    holder.tv = (TextView) convertView.findViewById(R.id.percentage);
                    holder.pb = (ProgressBar) convertView
                            .findViewById(R.id.progressBar);
                    holder.staus_iv = (ImageView) convertView
                            .findViewById(R.id.msg_status);
                    holder.tv_userId = (TextView) convertView
                            .findViewById(R.id.tv_userid);

                } catch (Exception e) {
                }

            } else if (item.getType() == Message.Type.TXT) {
                try {
                    holder.pb = (ProgressBar) convertView
                            .findViewById(R.id.pb_sending);
                    holder.staus_iv = (ImageView) convertView
                            .findViewById(R.id.msg_status);
                    holder.head_iv = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
                    holder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                    holder.tv_userId = (TextView) convertView
                            .findViewById(R.id.tv_userid);
                } catch (Exception e) {
                }
            }
            // Storing the holder in the view tag lets a recycled row skip every findViewById call
            // below.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView
                    .getTag();
        }

        // Received rows show the other party's name, and sent rows show the local user's name.
        if (item.getDirect() == Message.Direct.RECEIVE) holder.tv_userId.setText(mConversion.getToChatUserName());
        else holder.tv_userId.setText(mConversion.getUserName());

        // Received rows load the conversation's stored head URL, and sent rows load the logged-in
        // user's icon URL.
        if (item.getDirect() == Message.Direct.RECEIVE) {
            ImageLoader.getInstance().displayImage(mConversion.getToChatUserHead(), holder.head_iv, mServiceOption);
        } else {
            ImageLoader.getInstance().displayImage(UserInfo.getInstance().getIconUrl(), holder.head_iv, mUserOption);
        }

        // Only text rows get their content and send status filled in here.
        switch (item.getType()) {
            case TXT:
                handleTextMessage(item, holder, position);
                break;
            case IMAGE:
                break;
        }

        // The listener is set again on every bind, so a recycled row always resends the position
        // it currently shows. It is attached only to sent rows, where handleTextMessage makes the
        // icon visible in the FAIL state.
        if (item.getDirect() == Message.Direct.SEND) {
            holder.staus_iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new MaterialDialog.Builder(mActivity)
                            .title(R.string.im_chat_alert_title)
                            .content(R.string.im_chat_confirm_resend)
                            .negativeText(R.string.action_cancel)
                            .positiveText(R.string.action_resend)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    // Resending is delegated to the activity by list index, not by
                                    // message.
                                    mActivity.resendMessage(position);
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
        }

        TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
        // The first row always shows its time. Each later row parses its own time and the previous
        // message's time with the same pattern ChatService uses to stamp sends, and hides the
        // header when DateUtils judges the two close enough.
        if (position == 0) {
            timestamp.setText(item.getTimeStamp());
            timestamp.setVisibility(View.VISIBLE);
        } else {
            if (!DateUtils.isCloseEnough(
                    DateUtils.parse("yyyy-MM-dd HH:mm:ss", item.getTimeStamp()),
                    DateUtils.parse("yyyy-MM-dd HH:mm:ss", mConversion.getMessage(position - 1).getTimeStamp()))) {
                timestamp.setText(item.getTimeStamp());
                timestamp.setVisibility(View.VISIBLE);
            } else {
                timestamp.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * For sent messages, maps the status to the two indicators: SUCCESS hides both, FAIL shows the
     * tappable status icon, and INPROGRESS shows the spinner.
     */
    private void handleTextMessage(Message message, ViewHolder holder, int position) {
        String txtBody = message.getBody();
        holder.tv.setText(txtBody);

        if (message.getDirect() == Message.Direct.SEND) {
            switch (message.getStatus()) {
                case SUCCESS:
                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.GONE);
                    break;
                case FAIL:
                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.VISIBLE);
                    break;
                case INPROGRESS:
                    holder.pb.setVisibility(View.VISIBLE);
                    holder.staus_iv.setVisibility(View.GONE);
                    break;
                // Any other status means the message has not been sent yet, so binding its row
                // starts the send.
                default:
                    sendMsgInBackground(message,
                            holder);
                    break;
            }

        }
    }

    /**
     * Shows the spinner before handing the message over. Success and error both end in
     * updateSendedView, where the status that ChatService set on the message decides what is
     * shown.
     */
    public void sendMsgInBackground(final Message message, final ViewHolder holder) {
        holder.staus_iv.setVisibility(View.GONE);
        holder.pb.setVisibility(View.VISIBLE);
        // Success arrives from the remote ack callback on a binder thread, and error from the
        // timeout on ChatService's handler thread; since neither is the UI thread, the update is
        // posted.
        mChatManager.sendMessage(message, new IMessageListener() {

            @Override
            public void onSuccess() {
                updateSendedView(message, holder);

            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError() {
                updateSendedView(message, holder);
            }
        });
    }


    /**
     * Reads the message status when the posted runnable runs, and shows a toast on FAIL. It then
     * redraws the whole list rather than touching the holder, which may since have been recycled
     * for another message.
     */
    private void updateSendedView(final Message message, final ViewHolder holder) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (message.getStatus() == Message.Status.SUCCESS) {
                } else if (message.getStatus() == Message.Status.FAIL) {
                    ToastHelper.showLongToast(mActivity, R.string.im_send_fail);
                }
                MessageAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Lets the activity redraw the list after the conversation changes.
     */
    public void refresh() {
        notifyDataSetChanged();
    }


    /**
     * IMAGE messages get picture layouts and every other type gets message layouts, each in a
     * received or sent variant. Passing parent with attachToRoot false keeps the list's layout
     * params without adding the view.
     */
    private View createViewByMessage(Message message, ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view;
        switch (message.getType()) {
            case IMAGE:
                view = message.getDirect() == Message.Direct.RECEIVE ? inflater.inflate(
                        R.layout.row_received_picture, parent, false) : inflater.inflate(
                        R.layout.row_sent_picture, parent, false);
                break;
            default:
                view = message.getDirect() == Message.Direct.RECEIVE ? inflater.inflate(
                        R.layout.row_received_message, parent, false) : inflater.inflate(
                        R.layout.row_sent_message, parent, false);
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    /**
     * Combines type and direction into one of the four constants; for example, a sent IMAGE gives
     * 2. Any type other than TXT or IMAGE returns IGNORE_ITEM_VIEW_TYPE, and the list does not
     * recycle such rows.
     */
    @Override
    public int getItemViewType(int position) {
        Message message = mConversion.getMessage(position);
        if (message.getType() == Message.Type.TXT) {
            return message.getDirect() == Message.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
        } else if (message.getType() == Message.Type.IMAGE) {
            return ((message.getDirect() == Message.Direct.RECEIVE) ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE);
        }
        return IGNORE_ITEM_VIEW_TYPE;// invalid
    }

    /**
     * Child-view cache kept in each row's tag; getView fills only the fields that match the row's
     * layout.
     */
    public static class ViewHolder {
        CircleImageView head_iv;
        TextView tv;
        ProgressBar pb;
        ImageView staus_iv;

        ImageView iv;
        TextView tv_file_name;
        TextView tv_file_size;
        TextView tv_file_download_state;
        ImageView playBtn;
        TextView timeLength;
        TextView size;
        LinearLayout container_status_btn;
        LinearLayout ll_container;
        ImageView iv_read_status;
        TextView tv_ack;
        TextView tv_delivered;
        TextView tv_userId;
    }

}
