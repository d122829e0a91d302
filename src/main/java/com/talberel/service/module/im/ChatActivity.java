/*
 * Runs a customer-service chat screen for the conversation whose id arrives in the "conversionid"
 * intent extra. On creation it loads and saves that conversation, posts a local welcome line and
 * asks the server to place the user in the agent queue, showing the wait as a local alert line.
 * Two ordered broadcasts drive the rest. A new-message broadcast for this conversation sets
 * isConversationStart, and an exit broadcast offers to rate the session and close. Until the
 * conversation starts, typed lines are only echoed locally, and "1" re-requests the queue. Leaving
 * either ends the chat and sends a rating, or cancels the queue entry.
 */
package com.talberel.service.module.im;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.talberel.service.R;
import com.talberel.service.account.Session;
import com.talberel.service.common.ApiParams;
import com.talberel.service.common.AppManager;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.common.HttpRequest;
import com.talberel.service.common.ToastHelper;
import com.talberel.service.common.Urls;
import com.talberel.service.module.EvaluateActivity;
import com.talberel.service.module.im.service.ChatService;
import com.talberel.service.module.im.service.Conversation;
import com.talberel.service.module.im.service.Message;
import com.talberel.service.module.im.service.ServiceManager;
import com.talberel.service.utils.DateUtils;
import com.duobgo.ui.dialogs.GravityEnum;
import com.duobgo.ui.dialogs.MaterialDialog;
import com.duobgo.ui.dialogs.Theme;

import org.json.JSONException;

public class ChatActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEditTextContent;
	private ListView mListView;
	private MessageAdapter mAdapter;

	private Conversation mConversion;
	private InputMethodManager mInputManager;
    private String mConversionid;
	private Button mSend;
	private Button mMore;
	private LinearLayout mBtnContainer;
	private NewMessageBroadcastReceiver mNewReceiver;
	private ExitChatBroadcastReceiver mExitReceiver;
	/**
	 * Public state read outside this class is limited to what is shown here. isConversationStart
	 * becomes true only in NewMessageBroadcastReceiver, and exitChat resets it.
	 */
	public String mToChatUsername;
	private HttpRequest mRequestQuene;
	/**
	 * Typing exactly this text before an agent has answered re-sends the queue request instead of
	 * re-posting the welcome line.
	 */
	public static final String KEY_DATA_ONE = "1";
	public boolean isConversationStart;
	private ChatService mChatManager;
	/**
	 * Built on first use by cancleQuene and re-executed on later calls, like mRequestQuene.
	 */
	private HttpRequest mCancelRequest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		setTitle(getString(R.string.im_chat_title));
		initToolbar();
		mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mChatManager = ServiceManager.getChatManager(this);
		mSend = (Button) findViewById(R.id.btn_send);
		mMore = (Button) findViewById(R.id.btn_more);
		mBtnContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		mSend.setOnClickListener(this);
		mMore.setOnClickListener(this);
		mSend.setVisibility(View.VISIBLE);
		mMore.setVisibility(View.GONE);
		isConversationStart = false;
		initView();
		setUpView();
	}

	private void initView() {
		mConversionid = getIntent().getStringExtra("conversionid");
        // Without an id there is no conversation to load, so the activity is finished and the rest
        // of initView is skipped. setUpView still runs from onCreate.
        if(mConversionid==null)
        {
            AppManager.getInstance().finishActivity(this);
            return;
        }
		mEditTextContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mEditTextContent
							.setBackgroundResource(R.drawable.input_bar_bg_active);
				} else {
					mEditTextContent
							.setBackgroundResource(R.drawable.input_bar_bg_normal);
				}
			}
		});
		mEditTextContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					mSend.setVisibility(View.VISIBLE);
				} else {
					mSend.setVisibility(View.VISIBLE); // the same situation
														// ,so don't need to
														// swtich view visibily
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mEditTextContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditTextContent
						.setBackgroundResource(R.drawable.input_bar_bg_active);
				mMore.setVisibility(View.GONE);
				mBtnContainer.setVisibility(View.GONE);
			}
		});
		mListView = (ListView) findViewById(R.id.chat_list);
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				mMore.setVisibility(View.GONE);
				mBtnContainer.setVisibility(View.GONE);
				// Returning false leaves the touch unconsumed, so the list still scrolls while the
				// keyboard and extra buttons are hidden.
				return false;
			}
		});
		mBtnContainer.setVisibility(View.GONE);
		mAdapter = new MessageAdapter(this, mConversionid);
		mListView.setAdapter(mAdapter);
		// Loaded and saved before the welcome text and queue request, because both read the
		// recipient name and conversation id from mConversion.
		mConversion = mChatManager.getConversation(mConversionid);
		mChatManager.saveConversation(mConversion);
		sendWelcomeText();
		requestQuene();
	}

	private void setUpView() {
		IntentFilter intentFilter = new IntentFilter(mChatManager.getNewMessageBroadcastAction());
		// Priority 5 together with abortBroadcast in each receiver means that, while this screen
		// is registered, receivers of lower priority do not get these ordered broadcasts.
		intentFilter.setPriority(5);
		mNewReceiver = new NewMessageBroadcastReceiver();
		registerReceiver(mNewReceiver, intentFilter);

		IntentFilter intentFilter2 = new IntentFilter(mChatManager.getMessageExitBroadcastAction());
		intentFilter2.setPriority(5);
		mExitReceiver = new ExitChatBroadcastReceiver();
		registerReceiver(mExitReceiver, intentFilter2);
	}

	/**
	 * Puts the message at resendPos back into CREATE status, redraws the list and scrolls to that
	 * position.
	 */
	public void resendMessage(int resendPos) {
		Message msg = mConversion.getMessage(resendPos);
		msg.setStatus(Message.Status.CREATE);
		mAdapter.refresh();
		mListView.setSelection(resendPos);
	}

	public void exitChat() {
		new MaterialDialog.Builder(this)
				.title(R.string.alert)
				.positiveColor(
						getResources().getColor(R.color.context_button_color))
				.content(R.string.im_action_exit_chat)
				.contentGravity(GravityEnum.CENTER)
				.positiveText(R.string.im_action_exit)
				.negativeText(R.string.action_cancel)
				.negativeColor(
						getResources().getColor(R.color.context_button_color))
				.theme(Theme.LIGHT).cancelable(false)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						// An agent has answered, so the chat is ended with the service and rated.
						// Otherwise the user is still waiting, so only the queue entry is
						// withdrawn.
						if (isConversationStart) {
							mChatManager.endMessage();
							evaluate();
						} else {
							cancleQuene();
						}
                        // Both branches clear the stored conversation and close the screen. The
                        // dialog is not cancelable, so this or the negative button is the only way
                        // out.
                        mChatManager.clearConversation();
						isConversationStart = false;
						AppManager.getInstance().finishActivity(ChatActivity.this);
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	public void onBackPress() {
		exitChat();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers were registered in setUpView and are unregistered together here.
		unregisterReceiver(mNewReceiver);
		unregisterReceiver(mExitReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_more:
			more(v);
			break;
		case R.id.btn_send:
			sendText(mEditTextContent.getText().toString());
			break;
		}

	}

	private void sendText(String content) {
		// Before an agent answers, "1" re-sends the queue request. The text is still added to the
		// list below like any other line.
		if (!isConversationStart){
			if (TextUtils.equals(content, KEY_DATA_ONE)) {
				requestQuene();
			}
		}
		// Empty input adds nothing, but before the conversation starts the welcome line is still
		// re-posted further down.
		if (content.length() > 0) {
			Message message = Message.createSendMessage(Message.Type.TXT);
			message.setBody(content);
			message.setTimeStamp(DateUtils.getTime("yyyy-MM-dd HH:mm:ss"));
			message.setConversationId(mConversion.getConversationId());
			message.setDirect(Message.Direct.SEND);
			// Before the start the line is marked SUCCESS right away. After the start it keeps
			// whatever status createSendMessage gave it.
			if (!isConversationStart)
				message.setStatus(Message.Status.SUCCESS);
			mConversion.addMessage(message);
			mAdapter.refresh();
			mListView.setSelection(mListView.getCount() - 1);
			mEditTextContent.setText("");
			setResult(RESULT_OK);

		}
		// For example, before the start, sending "hi" adds "hi" and then a new welcome line, while
		// sending "1" adds "1" and triggers the queue request with no welcome.
		if (!isConversationStart && !TextUtils.equals(content, KEY_DATA_ONE)){
			sendWelcomeText();
		}
	}

	/**
	 * Adds a local line shown as coming from the other side and already successful. It is used for
	 * the queue and offline notices from requestQuene.
	 */
	private void sendAlertText(String content) {
		if (content.length() > 0) {
			Message message = Message.createSendMessage(Message.Type.TXT);
			message.setBody(content);
			message.setConversationId(mConversion.getConversationId());
			message.setTimeStamp(DateUtils.getTime("yyyy-MM-dd HH:mm:ss"));
			message.setDirect(Message.Direct.RECEIVE);
			message.setStatus(Message.Status.SUCCESS);
			mConversion.addMessage(message);
			mAdapter.refresh();
			mListView.setSelection(mListView.getCount() - 1);
			mEditTextContent.setText("");
			setResult(RESULT_OK);

		}
	}

	private void sendWelcomeText() {
		String content = getString(R.string.im_txt_welcome);
		Message message = Message.createSendMessage(Message.Type.TXT);
		// The welcome string is formatted with the recipient's user name from the conversation.
		message.setBody(String.format(content, mConversion.getToChatUserName()));
		message.setTimeStamp(DateUtils.getTime("yyyy-MM-dd HH:mm:ss"));
		message.setConversationId(mConversion.getConversationId());
		message.setDirect(Message.Direct.RECEIVE);
		message.setStatus(Message.Status.SUCCESS);
		mConversion.addMessage(message);
		mAdapter.refresh();
		mListView.setSelection(mListView.getCount() - 1);
		setResult(RESULT_OK);
	}
	
	/**
	 * The request is built once and re-executed on each call. "ok" and "already in queue" show a
	 * wait of 1. A reply of one to nine digits shows that number. "offline" shows the offline
	 * notice, and any other reply shows nothing.
	 */
	public void requestQuene() {
		// The parameters, including the recipient name, are captured on the first call only. Later
		// calls re-execute the same request.
		if (mRequestQuene == null) {
			ApiParams apiParams = new ApiParams();
			apiParams.add("receiver", mConversion.getToChatUserName());
			apiParams.add("account", Session.getInstance().getAccount());
			apiParams.add("host", Urls.Link.IM_MIMA_HOST);

			mRequestQuene = new HttpRequest(Urls.Link.IM_QUERY_QUENE_IN, apiParams,
					getClass().getSimpleName());
			mRequestQuene
					.setResquetListener(new HttpRequest.IRequestListener<String>() {
						@Override
						public void OnPreExcute() {
						}

						@Override
						public void OnResponse(String object)
								throws JSONException {
							if (object.equals("offline")) {
								sendAlertText(getString(R.string.im_service_offline));
							} else if (object.equals("ok")) {
								sendAlertText(String.format(getString(R.string.im_action_wait_time), 1));
							} else if (object.matches("[0-9]{1,9}")) {
								sendAlertText(String.format(getString(R.string.im_action_wait_time), Integer.parseInt(object)));
							} else if (object.equals("already in queue")) {
								sendAlertText(String.format(getString(R.string.im_action_wait_time), 1));
							}
						}

						@Override
						public void OnErrorResponse(VolleyError error) {
							// A failed queue request only shows a toast, and no alert line is
							// added to the chat.
							ToastHelper.showLongToast(getBaseContext(), R.string.im_service_fail);
						}

						@Override
						public void OnPostExcute() {
						}
					});
		}

		mRequestQuene.excuteStringRquest();
	}
	
	public void cancleQuene() {
		// The reply is ignored, since every callback is empty, so the user is not told whether the
		// cancellation succeeded.
		if (mCancelRequest == null) {
			ApiParams apiParams = new ApiParams();
			apiParams.add("receiver", mConversion.getToChatUserName());
			apiParams.add("account", Session.getInstance().getAccount());

			mCancelRequest = new HttpRequest(Urls.Link.IM_QUERY_QUENE_CANCLE,
					apiParams, "cancleQuene");
			mCancelRequest
					.setResquetListener(new HttpRequest.IRequestListener<String>() {
						@Override
						public void OnPreExcute() {
						}

						@Override
						public void OnResponse(String object)
								throws JSONException {
						}

						@Override
						public void OnErrorResponse(VolleyError error) {
						}

						@Override
						public void OnPostExcute() {
						}
					});
		}

		mCancelRequest.excuteStringRquest();
	}

	private class NewMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Aborted before the id check, so lower-priority receivers miss the broadcast even
			// when it is for another conversation.
			abortBroadcast();
			String conversionid = intent.getStringExtra("new_conversation_id");
			// Only a broadcast for this screen's conversation marks the chat as started and
			// redraws the list at its last row.
			if (conversionid.equals(mConversionid)) {
				isConversationStart = true;
				mAdapter.refresh();
				mListView.setSelection(mListView.getCount() - 1);
			}
		}
	}

	private class ExitChatBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();
			// The close notice is always formatted with 0. Confirming sends the automatic rating,
			// while the "evaluate" button opens EvaluateActivity so the user can rate instead.
			new MaterialDialog.Builder(ChatActivity.this)
					.title(R.string.alert)
					.positiveColor(
							getResources().getColor(
									R.color.context_button_color))
					.negativeColor(
							getResources().getColor(
									R.color.context_button_color))
					.content(
							String.format(
									getString(R.string.im_action_connect_close),
									0))
					.contentGravity(GravityEnum.CENTER)
					.positiveText(R.string.action_comfirm)
					.negativeText(R.string.im_action_evlation)
					.theme(Theme.LIGHT)
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
							// The confirm path sends the fixed rating of 5 through evaluate before
							// clearing the conversation and closing.
							evaluate();
							dialog.dismiss();
							mChatManager.clearConversation();
							AppManager.getInstance().finishActivity(ChatActivity.this);
						}

						@Override
						public void onNegative(MaterialDialog dialog) {
							dialog.dismiss();
							mChatManager.clearConversation();
							// EvaluateActivity receives type "chat" and this conversation's id.
							// The stored conversation has already been cleared at this point.
							Intent intent=new Intent(ChatActivity.this,EvaluateActivity.class);
							intent.putExtra("type","chat");
							intent.putExtra("id",mConversionid);
							startActivity(intent);
							AppManager.getInstance().finishActivity(ChatActivity.this);
						}
					}).show();
		}
	}

	private void hideKeyboard() {
		// Skipped when the window's soft input mode is exactly STATE_HIDDEN. Otherwise a focused
		// view is needed to supply the window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				mInputManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void more(View view) {
		// Toggles the extra-button panel. Opening it also hides the keyboard and shows the more
		// button, while closing it leaves that button visible.
		if (mBtnContainer.getVisibility() == View.GONE) {
			hideKeyboard();
			mMore.setVisibility(View.VISIBLE);
			mBtnContainer.setVisibility(View.VISIBLE);
			mBtnContainer.invalidate();

		} else {
			mBtnContainer.setVisibility(View.GONE);
		}
	}

	public void evaluate() {
		ApiParams para = new ApiParams();
		// Sends a fixed rating of 5 with an empty description, under both the "evalution…" and
		// "evaluate…" key pairs. The reply is ignored.
		para.add("evalutionvalue", String.valueOf(5));
		para.add("evalutiondes", "");
		para.add("account", Session.getInstance().getAccount());
		// The recipient is read again through a fresh chat-manager lookup by mConversionid, not
		// from mConversion.
		para.add("receiver", ServiceManager.getChatManager(getBaseContext())
				.getConversation(mConversionid).getToChatUserName());
		para.add("evaluateValue", String.valueOf(5));
		para.add("evaluateContent", "");
		HttpRequest request = new HttpRequest(Urls.Link.IM_EVALUTUATION, para, getClass()
				.getSimpleName());
		request.setResquetListener(new HttpRequest.IRequestListener<String>() {
			@Override
			public void OnResponse(String object) throws JSONException {
			}

			@Override
			public void OnPreExcute() {
			}

			@Override
			public void OnErrorResponse(VolleyError error) {
			}

			@Override
			public void OnPostExcute() {
			}
		});
		request.excuteStringRquest();
	}
}
