/*
 * Shows the user's repair list ("lc" items). It merges drafts stored locally through DataHelper
 * with pages fetched from MAINTIAN_LIST. Pull-down restarts from page 1 and pull-up loads the next
 * page. The status filter in mCurrentSelect decides whether drafts appear and which status the
 * server is asked for. mCurrentPage and mTotalPage track paging. mContent is a scratch list,
 * refilled for each batch before it is handed to LcAdapter. LcActivity forwards its filter menu
 * and activity results here.
 */
package com.talberel.service.module.lcwx;

import com.talberel.service.common.Urls;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.talberel.service.R;
import com.talberel.service.account.Session;
import com.talberel.service.common.ApiParams;
import com.talberel.service.common.HttpRequest;
import com.talberel.service.common.ImageLoadHelper;
import com.talberel.service.common.ToastHelper;
import com.talberel.service.db.DataHelper;
import com.duobgo.ui.dialogs.GravityEnum;
import com.duobgo.ui.dialogs.MaterialDialog;
import com.duobgo.ui.dialogs.Theme;
import com.duobgo.ui.pulltorefresh.PullToRefreshBase;
import com.duobgo.ui.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报修界面
 */
public class FragmentLc extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Request code of the add screen; its result is ignored in onActivityResult.
     */
    public static final int REQUEST_CODE = 1;
    /**
     * Request code whose OK result carries the edited item under KEY_ADD_ITEM.
     */
    public static final int REQUEST_CODE_MODIFY = 2;

    public static final String KEY_ADD_ITEM = "add_item";
    private PullToRefreshListView mPullRefreshList;
    private ListView mActualList;
    private LcAdapter mAdapter;
    private LinearLayout mLoadingView;
    private LinearLayout mLoadingFail;

    public static final String MAINTIAN_DETAIL_DATA_MORE = "maintian_detail_data_more";

    public static final String MAINTIAN_DETAIL_DATA = "maintian_detail_data";

    /**
     * Scratch list cleared and refilled by loadData, filterData and each server response before
     * being given to the adapter; it does not hold the whole list.
     */
    private ArrayList<LcItem> mContent = new ArrayList<LcItem>();

    private Handler mHander;

    /**
     * Next page to request, starting at 1; only a status-1 response advances it. mTotalPage comes
     * from the last such response.
     */
    private int mCurrentPage = 1;
    private int mTotalPage = 1;

    /**
     * Starts as FLAG_STATUS_ALL.
     */
    private int mCurrentSelect;//current select filter

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_maintain, container,
                false);
        mPullRefreshList = (PullToRefreshListView) rootview
                .findViewById(R.id.pull_refresh_list);
        mActualList = mPullRefreshList.getRefreshableView();
        mLoadingView = (LinearLayout) rootview.findViewById(R.id.view_loading);
        mLoadingFail = (LinearLayout) rootview
                .findViewById(R.id.view_load_fail);
        mAdapter = new LcAdapter(this);
        mActualList.setAdapter(mAdapter);
        mPullRefreshList.setOnRefreshListener(this);
        // Main-looper handler used to end the refresh spinner without a request.
        mHander = new Handler(Looper.getMainLooper());
        mCurrentPage = 1;
        mCurrentSelect = LcItem.FLAG_STATUS_ALL;
        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paging is reset on every resume, so returning to the screen reloads from page 1.
        mCurrentPage = 1;
        mTotalPage = 1;
        if (Session.getInstance().isLogined()) {//如果用户已经登录
            mContent.clear();
            // Drafts show for the draft and all filters; when drafts were loaded, server rows are
            // appended after them instead of replacing them.
            boolean drafts = mCurrentSelect == LcItem.FLAG_STATUS_DRAFT || mCurrentSelect == LcItem.FLAG_STATUS_ALL;
            if (drafts)
                loadData();
            requestData(true, drafts, mCurrentSelect);
        }
    }

    /**
     * 请求数据
     *
     * @param isShowLoading
     */
    private void requestData(final boolean isShowLoading, final boolean isappend, int which) {
        // An append past the last page sends no request and only ends the refresh. For example,
        // mCurrentPage 4 and mTotalPage 3 skip the request. Non-append requests skip this check.
        if (isappend && mCurrentPage > mTotalPage) {
            mHander.post(new Runnable() {
                @Override
                public void run() {
                    mPullRefreshList.onRefreshComplete();
                }
            });
        } else {
            ApiParams para = new ApiParams();
            para.add("username", Session.getInstance().getAccount());
            para.add("token", Session.getInstance().getToken());
            para.add("currentPage", String.valueOf(mCurrentPage));
            para.add("islc", "1");
            if (which != LcItem.FLAG_STATUS_ALL)
                para.add("status", "0" + String.valueOf(which));
            HttpRequest request = new HttpRequest(
                    Urls.Link.MAINTIAN_LIST, para, getClass()
                    .getSimpleName());
            request.setResquetListener(new HttpRequest.IRequestListener<String>() {
                @Override
                public void OnPreExcute() {
                    mLoadingFail.setVisibility(View.GONE);
                    if (isShowLoading)
                        mLoadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void OnResponse(String object) throws JSONException {
                    // Cleared so mContent holds only this response's rows; the adapter then
                    // appends them or replaces its list with them.
                    mContent.clear();
                    JSONObject jsonobject = new JSONObject(object);
                    int status = jsonobject.getInt("status");
                    // Status 1 carries a page of rows and a page count; status 3 means no more
                    // data and passes the empty mContent on; any other status shows a toast.
                    if (status == 1) {
                        String data = jsonobject.getString("data");
                        mTotalPage = jsonobject.getInt("totalPage");
                        JSONArray array = new JSONArray(data);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jobject = array.getJSONObject(i);
                            LcItem item = new LcItem();
                            item.setID(jobject.getString("id"));
                            item.setCurrentHandlerTime(jobject
                                    .getString("createTime"));
                            item.setStatus(jobject.getInt("flowStatus"));
                            item.setFlowNum(jobject.getString("flowNum"));
                            item.setDealStartTime(jobject.getString("dealStartTime"));
                            item.setDealEndTime(jobject.getString("dealEndTime"));
                            String iconpath = jobject.getString("picPath");
                            // An empty picPath falls back to the default repair image path.
                            if (TextUtils.isEmpty(iconpath))
                                item.setIconUrl(ImageLoadHelper.getInstance().getDefaultMaintainDrawablePath());
                            else
                                item.setIconUrl(iconpath);
                            mContent.add(item);
                        }
                        // Advanced only here, so a status-3 or failed response leaves the page
                        // unchanged for the next pull-up.
                        mCurrentPage += 1;
                        if (isappend)
                            mAdapter.appendToList(mContent);
                        else
                            mAdapter.addList(mContent);
                        mAdapter.notifyDataSetChanged();
                    } else if (status == 3) {//加载完毕
                        if (isappend)
                            mAdapter.appendToList(mContent);
                        else
                            mAdapter.addList(mContent);
                        mAdapter.notifyDataSetChanged();
                    } else if (getActivity() != null) {
                        ToastHelper.showLongToast(getActivity(), R.string.door_txt_get_data_fail);
                    }
                }

                @Override
                public void OnErrorResponse(VolleyError error) {
                    mLoadingFail.setVisibility(View.VISIBLE);
                }

                @Override
                public void OnPostExcute() {
                    if (isShowLoading)
                        mLoadingView.setVisibility(View.GONE);
                    mPullRefreshList.onRefreshComplete();
                    // The guard matters because NotifyNodata looks views up through the activity,
                    // and the response may arrive after the fragment is detached.
                    if (getActivity() != null)
                        NotifyNodata();
                }
            });
            request.excuteStringRquest();
        }
    }

    /**
     * Looks up not_result in the activity's layout, not the fragment root, and shows it only when
     * the adapter's list is empty.
     */
    private void NotifyNodata() {
        if (mAdapter.getContent().size() == 0)
            getActivity().findViewById(R.id.not_result).setVisibility(
                    View.VISIBLE);
        else
            getActivity().findViewById(R.id.not_result)
                    .setVisibility(View.GONE);
    }

    /**
     * 加载存储的数据
     */
    private void loadData() {
        // Adds stored drafts to mContent, then replaces the adapter content with it.
        ArrayList<LcItem> list = DataHelper.getInstance(getActivity()).getLcwxList();
        mContent.addAll(list);
        mAdapter.addList(mContent);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An added item needs nothing here because onResume rebuilds the list.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            //不作任何处理
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_MODIFY) {
            // Finds the adapter item with the same ID and copies the edited fields into it in
            // place; an unmatched ID leaves the list unchanged.
            LcItem item = (LcItem) data.getSerializableExtra(KEY_ADD_ITEM);
            ArrayList<LcItem> content = mAdapter.getContent();
            for (LcItem value : content) {
                if (value.getID().equals(item.getID())) {
                    value.copy(item);
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
            NotifyNodata();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Same reset and draft handling as onResume, but without the loading overlay.
        mCurrentPage = 1;
        mTotalPage = 1;
        mContent.clear();
        boolean drafts = mCurrentSelect == LcItem.FLAG_STATUS_DRAFT || mCurrentSelect == LcItem.FLAG_STATUS_ALL;
        if (drafts)
            loadData();
        requestData(false, drafts, mCurrentSelect);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Requests mCurrentPage and appends it, or only ends the refresh when past mTotalPage.
        requestData(false, true, mCurrentSelect);
    }

    public void handlerFilter() {
        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.door_txt_status_select_title))
                .items(LcItem.getMaintainFilter(getActivity()))
                .theme(Theme.LIGHT)
                .itemColor(getActivity().getResources().getColor(R.color.context_text_color))
                .itemsGravity(GravityEnum.CENTER)
                .dividerColorRes(R.color.diver_backgroud_normal)
                .titleGravity(GravityEnum.CENTER)
                .titleColor(getActivity().getResources().getColor(R.color.black))
                .positiveColor(getResources().getColor(R.color.button_backgroud_deep_red))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        filterData(which);
                    }
                }).positiveText(android.R.string.cancel).show();
    }

    /**
     * 过滤数据
     */
    protected void filterData(int which) {
        // Reselecting the current filter does nothing. The draft filter shows only local drafts
        // with no request. "All" shows drafts followed by server rows. Any other status replaces
        // the list with server rows.
        if (which != mCurrentSelect) {
            mCurrentPage = 1;
            mTotalPage = 1;
            mCurrentSelect = which;
            mContent.clear();
            if (which == LcItem.FLAG_STATUS_DRAFT) {
                mContent.addAll(DataHelper.getInstance(getActivity()).getLcwxList());
                mAdapter.addList(mContent);
                mAdapter.notifyDataSetChanged();
            } else if (which == LcItem.FLAG_STATUS_ALL) {
                loadData();
                requestData(false, true, which);
            } else {
                requestData(false, false, which);
            }
        }
    }

    /**
     * Positions outside mContent are ignored.
     */
    public void remove(int position) {
        if (position < mContent.size() && position >= 0) {
            mContent.remove(position);
        }
    }

}
