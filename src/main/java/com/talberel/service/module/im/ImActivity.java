/*
 * Shows the list of online customer-service staff and opens a chat with the one the user taps. On
 * start it loads IM data through ResourceManager if needed, connects the chat service when the
 * session is logged in, binds messages while a progress dialog shows, and only then requests the
 * online staff list over HTTP. The JSON reply is parsed into ImItem objects held in mContent and
 * handed to ImAdpater, whose row clicks call back into onItemClick. The filter dialog and
 * pull-to-refresh reload the same list, with or without a service-type id. Dialogs and the chat
 * binding are released in onDestroy.
 */
package com.talberel.service.module.im;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.talberel.service.R;
import com.talberel.service.account.Session;
import com.talberel.service.common.AppManager;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.common.HttpRequest;
import com.talberel.service.common.Urls;
import com.talberel.service.module.RequestCallBack;
import com.talberel.service.module.ResourceManager;
import com.talberel.service.module.im.service.ChatService;
import com.talberel.service.module.im.service.Conversation;
import com.talberel.service.module.im.service.IMessageListener;
import com.talberel.service.module.im.service.IconnectListener;
import com.talberel.service.module.im.service.ServiceManager;
import com.duobgo.ui.dialogs.GravityEnum;
import com.duobgo.ui.dialogs.MaterialDialog;
import com.duobgo.ui.dialogs.Theme;
import com.duobgo.ui.material.views.ImageButton;
import com.duobgo.ui.material.views.LayoutRipple;
import com.duobgo.ui.pulltorefresh.PullToRefreshBase;
import com.duobgo.ui.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint check for a toast that is made but not shown; setCustomerList builds its
 * toast up front and shows it only when the request fails.
 */
@SuppressLint("ShowToast")
public class ImActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

    public final static int MSG_SHOW_DIALOG_ALREADY_IN_QUENE = 2;
    public final static int MSG_SHOW_DIALOG_NUM = 1;

    /**
     * Built once in initView; its retry button calls connect again, and clearDialog dismisses it
     * without a null check, so it must exist before clearDialog runs.
     */
    private MaterialDialog mConnectFailDialog;
    /**
     * Created lazily on the first bindChat and reused for later connection attempts.
     */
    private MaterialDialog mConnectingDialog;
    /**
     * Rebuilt by setFilterDialog, so its items are those of the customer list held at build time.
     */
    private MaterialDialog mFilterDialog;

    private ChatService mChatManager;

    private PullToRefreshListView mPullRefreshView;
    private ImAdpater mAdapter;
    /**
     * Cleared and refilled on every server response, then passed to the adapter.
     */
    protected ArrayList<ImItem> mContent = new ArrayList<ImItem>();
    private ListView mActualListview;
    private LinearLayout mLoading;
    private LinearLayout mNetworkFail;
    private LayoutRipple mBack;
    private ImageButton mFilter;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im);

        mPullRefreshView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mLoading = (LinearLayout) findViewById(R.id.view_loading);
        mBack = (LayoutRipple) findViewById(R.id.im_back);
        mFilter = (ImageButton) findViewById(R.id.im_filter);
        mTitle = (TextView) findViewById(R.id.im_info);
        mNetworkFail = (LinearLayout) findViewById(R.id.view_load_fail);

        // The chat manager is used in connect, bindChat, onItemClick and onDestroy, so it is
        // fetched before any of them can run.
        mChatManager = ServiceManager.getChatManager(this);

        mPullRefreshView.setOnRefreshListener(this);

        // initView builds the connect-fail dialog that bindChat and clearDialog rely on.
        initView();
        checklogin();
    }

    /**
     * get customer list from server
     */
    private void setCustomerList() {
        // When the customer list is missing it is fetched first; on success the filter dialog is
        // rebuilt so its items match the new list, then the IM setup continues.
        if (!ResourceManager.getInstance().isLoadCustomerList()) {
            final Toast toast = Toast.makeText(this, R.string.im_action_customer_list_null, Toast.LENGTH_LONG);
            ResourceManager.getInstance().requestCustomerList(new RequestCallBack() {
                @Override
                public void OnSuccess() {
                    setFilterDialog();
                    setIM();
                }

                @Override
                public void OnFail() {
                    toast.show();
                }
            });
        } else
            setIM();
    }

    /**
     * set customer filter dialog
     */
    protected void setFilterDialog() {
        // Choosing an item reloads the staff list, keeping the staff of the chosen service type, and
        // the loading indicator is shown.
        mFilterDialog = new MaterialDialog.Builder(this).
                items(ResourceManager.getInstance().getCustomerList()).
                theme(Theme.LIGHT)
                .dividerColorRes(R.color.black)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        //on select a customer by user's choise
                        requestData(true, ResourceManager.getInstance().getCustomerTypeID(which));
                    }

                }).build();
    }

    /**
     * set Instant Messaging
     */
    private void setIM() {
        // IM data is fetched once; the connection starts only after it has loaded. OnFail does
        // nothing, so no connection is attempted and no list is requested.
        if (!ResourceManager.getInstance().isLoadIM()) {
            ResourceManager.getInstance().requestImData(new RequestCallBack() {
                @Override
                public void OnSuccess() {
                    connect();
                }

                @Override
                public void OnFail() {
                }
            });
        } else
            connect();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mTitle.setText(R.string.im_txt_service_online_title);
        // onStart runs each time the activity becomes visible, so the whole connect, bind and load
        // path runs again on every return.
        setIM();
    }

    /**
     * connect instant messaging service to server
     */
    private void connect() {
        // A session that is not logged in gets no connection, no binding and no staff list.
        if (Session.getInstance().isLogined()) {
            mChatManager.connect(new IconnectListener() {

                @Override
                public void onConnect() {
                    Log.i("imdebug", "onConnect bindChat");
                    // Binding starts only after the connection reports success; onDisConnect does
                    // nothing.
                    bindChat();
                }

                @Override
                public void onDisConnect() {
                }

            });
        }
    }

    @Override
    protected void onDestroy() {
        // The connection is ended and the dialogs dismissed while the window still exists, then
        // the message binding is cancelled before the base class tears down.
        mChatManager.endConnect();
        clearDialog();
        mFilterDialog = null;
        mConnectFailDialog = null;
        mChatManager.cancleBind();
        super.onDestroy();
    }

    private void initView() {
        mActualListview = mPullRefreshView.getRefreshableView();
        mAdapter = new ImAdpater(this);
        mActualListview.setAdapter(mAdapter);

        mBack.setOnClickListener(this);
        mFilter.setOnClickListener(this);
        // The fail message is formatted once with 0 at build time and never updated.
        mConnectFailDialog = new MaterialDialog.Builder(this)
                .title(R.string.alert)
                .positiveColor(getResources().getColor(R.color.context_button_color))
                .content(String.format(getString(R.string.im_action_connect_fail), 0))
                .contentGravity(GravityEnum.CENTER)
                .positiveText(R.string.im_action_try)
                .theme(Theme.LIGHT)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        connect();
                    }
                }).build();
        // Builds the filter dialog from whatever customer list ResourceManager holds at this
        // point.
        setFilterDialog();
    }

    /**
     * reload the online staff list with loading indicator
     */
    private void selectService() {
        // A null filter keeps every staff entry.
        requestData(true, null);
    }

    /**
     * get all online staff from server
     */
    private void requestData(final boolean isShowloading, final String filter) {
        // The response always replaces mContent. A filter keeps only the staff whose service type
        // (the "serviceNumber" field) is that type id.
        HttpRequest request = new HttpRequest(Urls.Link.IM_QUERY_ONLINE, getClass().getSimpleName());
        request.setResquetListener(new HttpRequest.IRequestListener<String>() {
            @Override
            public void OnPreExcute() {
                // Only callers passing true get the loading view; pull-to-refresh passes false.
                if (isShowloading)
                    mLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void OnResponse(String object) {
                // Clearing comes first, so a null body or a parse error still leaves no stale
                // entries.
                mContent.clear();
                // Any response hides a failure view left over from an earlier error.
                mNetworkFail.setVisibility(View.GONE);
                if (object != null) {
                    try {
                        JSONArray array = new JSONArray(object);
                        // With three entries whose serviceNumber values are "1", "2", "2" and
                        // filter "2", only the last two are added; a JSONException on an entry
                        // stops the loop but keeps the items added before it.
                        for (int i = 0; i < array.length(); i++) {
                            ImItem item = new ImItem();
                            JSONObject data = array.getJSONObject(i);
                            item.setServiceIcon(data.getString(ImItem.KEY_URL_HEADIMGURL));
                            item.setBasePath(data.getString(ImItem.KEY_URL_BASEPATH));
                            item.setWaitUserNum(data.getInt(ImItem.KEY_URL_WAITNUMBER));
                            item.setAccount(data.getString(ImItem.KEY_URL_ACCOUNT));
                            // serviceLevel is read as a string and parsed to a float for the
                            // rating bar.
                            item.setServiceRank(Float.valueOf(data
                                    .getString(ImItem.KEY_URL_SERVICELEVEL)));
                            item.setServiceType(data.getString(ImItem.KEY_URL_SERVICENUMBER));
                            if (filter == null || filter.equals(item.getServiceType()))
                                mContent.add(item);
                        }
                    } catch (JSONException e) {
                    }
                }
                // The title count is the number of parsed items kept, not the array length.
                setTitleInfo(mContent.size());
                mAdapter.addList(mContent);
                // NotifyNodata reads the adapter's content, so it must run after addList.
                NotifyNodata();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void OnErrorResponse(VolleyError error) {
                // On error mContent and the adapter are left alone, so the previous list stays on
                // screen under the failure view.
                mNetworkFail.setVisibility(View.VISIBLE);
            }

            @Override
            public void OnPostExcute() {
                if (isShowloading)
                    mLoading.setVisibility(View.GONE);
                // Ends the pull-to-refresh animation whether or not the loading view was used.
                mPullRefreshView.onRefreshComplete();
            }
        });
        request.excuteStringRquest();
    }

    /**
     * show or hide no result tip fragment
     */
    private void NotifyNodata() {
        // An empty adapter shows the no-result view with the IM text; any content hides it.
        if (mAdapter.getContent().size() == 0) {
            ((TextView) findViewById(R.id.no_result_text))
                    .setText(R.string.no_result_im);
            findViewById(R.id.not_result).setVisibility(View.VISIBLE);
        } else
            findViewById(R.id.not_result).setVisibility(View.GONE);
    }

    /**
     * set toolbar  title
     */
    protected void setTitleInfo(int num) {
        // The format string takes the staff count, for example 2 gives the online title with 2.
        mTitle.setText(String.format(getString(R.string.im_txt_service_online_num), num));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                AppManager.getInstance().finishActivity(this);
                break;
            case R.id.im_filter:
                // The chosen service type reloads the list, see setFilterDialog.
                mFilterDialog.show();
                break;
        }
    }

    /**
     * do action when user click itemlist
     *
     * @param position
     */
    public void onItemClick(int position) {
        // position is the adapter row index passed in from the row's click listener.
        ImItem item = mAdapter.getItem(position);
        // Open dialogs are dismissed before the chat screen starts.
        clearDialog();

        //create a conversion between to talker
        String conversationid = mChatManager.getConversationID();
        Conversation conversation = mChatManager.getConversation(conversationid);
        conversation.setToChatUserName(item.getAccount());
        conversation.setToChatUserHead(item.getBasePath() + item.getServiceIcon());
        conversation.setUserName(Session.getInstance().getAccount());

        //jump to chat activity
        Intent intent = new Intent(this, ChatActivity.class);
        // The id is passed under the key "conversionid"; the receiving activity must read that
        // same key.
        intent.putExtra("conversionid", conversationid);
        startActivity(intent);
    }

    /**
     * bind message to conversation
     */
    protected void bindChat() {
        // An indeterminate progress dialog, built only once and shown for each bind attempt.
        if (mConnectingDialog == null) {
            mConnectingDialog = new MaterialDialog.Builder(this)
                    .content(R.string.im_action_connect_loading)
                    .theme(Theme.LIGHT)
                    .progress(true, 0).build();
        }
        mConnectingDialog.show();

        // UI work in both callbacks is posted with runOnUiThread; onProgress ignores progress
        // updates.
        mChatManager.bindMessage(new IMessageListener() {
            @Override
            public void onSuccess() {
                Log.i("imdebug", "bindMessage onSuccess");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mConnectingDialog != null)
                            mConnectingDialog.dismiss();
                        // After a successful bind the full staff list is loaded with the loading
                        // view shown.
                        selectService();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fail dialog's retry button calls connect, which starts the whole
                        // connect and bind path again.
                        mConnectingDialog.dismiss();
                        if (mConnectFailDialog != null)
                            mConnectFailDialog.show();
                    }
                });
            }
        });
    }

    /**
     * clear all dialogs
     */
    public void clearDialog() {
        // Depends on initView having built the fail dialog; the connecting dialog may not exist
        // yet, hence its null check.
        mConnectFailDialog.dismiss();
        if (mConnectingDialog != null)
            mConnectingDialog.dismiss();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-to-refresh reloads all staff without a filter and without the loading view.
        requestData(false, null);
    }

}
