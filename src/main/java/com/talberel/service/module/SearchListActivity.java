/*
 * Shows the logged-in user's serial-number queries as a paged list with pull-to-refresh. onResume
 * and pull-down reset both page counters and load page one, replacing the adapter's rows; pull-up
 * loads the next page and appends it. requestData shares mCurrentPage and mTotalPage with these
 * callers: each successful response advances mCurrentPage and stores the server's totalPage, and
 * an append request returns early once mCurrentPage has passed mTotalPage. The request listener
 * toggles the loading and failure views around each call and stops the refresh indicator in its
 * post-execute callback.
 */
package com.talberel.service.module;

import com.talberel.service.common.Urls;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.talberel.service.R;
import com.talberel.service.account.Session;
import com.talberel.service.common.ApiParams;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.common.HttpRequest;
import com.talberel.service.common.ImageLoadHelper;
import com.talberel.service.common.ToastHelper;
import com.duobgo.ui.pulltorefresh.PullToRefreshBase;
import com.duobgo.ui.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//单号查询列表界面
public class SearchListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{

    /**
     * Scratch list reused for every response: it is cleared, then refilled with the rows parsed
     * from the latest page before being passed to the adapter.
     */
    private ArrayList<SearchItem> mContent = new ArrayList<SearchItem>();
    /**
     * Next page to request, starting at 1; it is incremented only after a successful response, so
     * after page 1 loads it holds 2.
     */
    private int mCurrentPage = 1;
    /**
     * Page count from the last successful response; it starts at 1 so the append check lets the
     * first request through.
     */
    private int mTotalPage = 1;
    private SearchListAdapter mAdapter;

    private PullToRefreshListView mPullRefreshList;
    private ListView mActualList;
    private LinearLayout mLoadingView;
    private LinearLayout mLoadingFail;
    /**
     * Main-looper handler used to stop the pull-up indicator when no request is sent.
     */
    private Handler mHander;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);
        setTitle(getString(R.string.search_txt_list_title));
        initToolbar();
        mPullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mActualList = mPullRefreshList.getRefreshableView();
        mLoadingView = (LinearLayout) findViewById(R.id.view_loading);
        mLoadingFail = (LinearLayout) findViewById(R.id.view_load_fail);
        mAdapter = new SearchListAdapter(this);
        mActualList.setAdapter(mAdapter);
        mPullRefreshList.setOnRefreshListener(this);
        mHander = new Handler(Looper.getMainLooper());
        checklogin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches only for a logged-in session, and resets to page one on every resume, so
        // returning to this screen reloads the list from the start.
        if (Session.getInstance().isLogined()) {
            mCurrentPage = 1;
            mTotalPage = 1;
            mContent.clear();
            requestData(true,false);
        }
    }

    /**
     * isShowLoading decides whether the full loading view is shown for this call; isappend chooses
     * between appending the page to the adapter and replacing its rows.
     */
    private void requestData(final boolean isShowLoading , final boolean isappend) {
        // With totalPage 3, three successful loads leave mCurrentPage at 4, so a further pull-up
        // sends nothing and only stops the indicator, posted so it runs after the current refresh
        // callback returns.
        if (isappend && mCurrentPage > mTotalPage) {
            mHander.post(new Runnable() {
                @Override
                public void run() {
                    mPullRefreshList.onRefreshComplete();
                }
            });
            return;
        }
        ApiParams para = new ApiParams();
        para.add("username", Session.getInstance().getAccount());
        para.add("token", Session.getInstance().getToken());
        // The server picks the page from currentPage, sent alongside the account and token.
        para.add("currentPage", String.valueOf(mCurrentPage));
        HttpRequest request = new HttpRequest(Urls.Link.SEARCH_LIST, para, getClass().getSimpleName());
        request.setResquetListener(new HttpRequest.IRequestListener<String>() {
            @Override
            public void OnPreExcute() {
                mLoadingFail.setVisibility(View.GONE);
                if (isShowLoading) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void OnResponse(String object) throws JSONException {
                mContent.clear();
                JSONObject jsonobject = new JSONObject(object);
                int status = jsonobject.getInt("status");
                // Status 1 is success; any other status skips parsing and falls through to the
                // toast check below.
                if (status == 1) {
                    // The totalPage stored here governs the next append check in requestData.
                    mTotalPage = jsonobject.getInt("totalPage");
                    String data = jsonobject.getString("data");
                    JSONArray array = new JSONArray(data);
                    for (int i = 0; i < array.length(); i++) {
                        SearchItem item = new SearchItem();
                        JSONObject jobject = array.getJSONObject(i);
                        item.setId(jobject.getString("id"));
                        item.setCrateTime(jobject.getString("createTime"));
                        String icon = jobject.getString("picture");
                        // An empty picture falls back to the default drawable path, so every item
                        // has an icon URI to load.
                        if (TextUtils.isEmpty(icon)) {
                            item.setIcon(ImageLoadHelper.getInstance().getDefaultSearchDrawablePath());
                        } else {
                            item.setIcon(icon);
                        }
                        item.setRegisterNumber(jobject.getString("registerNumber"));
                        item.setReplySatus(jobject.getInt("isReply"));
                        item.setReplyContent(jobject.getString("replyContent"));
                        item.setReplyTime(jobject.getString("replyTime"));
                        item.setSeriesNumber(jobject.getString("seriesNumber"));
                        mContent.add(item);
                    }
                    // Advanced only on success, so a page that failed is requested again on the
                    // next pull.
                    mCurrentPage++;
                    // Pull-up appends to the rows already shown; page-one loads replace them.
                    if (isappend) {
                        mAdapter.appendToList(mContent);
                    }else {
                        mAdapter.addList(mContent);
                    }
                    mAdapter.notifyDataSetChanged();
                    return;
                }
                // 3: no toast for this status
                if (status != 3) {
                    ToastHelper.showLongToast(SearchListActivity.this, R.string.door_txt_get_data_fail);
                }
            }

            @Override
            public void OnErrorResponse(VolleyError error) {
                // OnPreExcute hides this failure view again at the start of the next attempt.
                mLoadingFail.setVisibility(View.VISIBLE);
            }

            @Override
            public void OnPostExcute() {
                if (isShowLoading) {
                    mLoadingView.setVisibility(View.GONE);
                }
                mPullRefreshList.onRefreshComplete();
            }
        });
        request.excuteStringRquest();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets paging like onResume, but isShowLoading is false, so the full loading view stays
        // hidden.
        mTotalPage = 1;
        mCurrentPage = 1;
        mContent.clear();
        requestData(false,false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Requests mCurrentPage as it stands; requestData returns early when every page has been
        // loaded.
        requestData(false,true);
    }
}
