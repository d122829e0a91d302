/*
 * Shows a paged, pull-to-refresh list of door records for the logged-in account, with an optional
 * status filter. The fragment reloads page 1 on resume, on pull-down and when a new filter is
 * picked, and pull-up appends the next page. Every load goes through requestData, which posts the
 * account, token, page and optional status and parses the JSON reply into DoorItem rows for
 * DoorAdapter. Paging state lives in mCurrentPage and mTotalPage, and the filter in
 * mCurrentSelect. After each request the loading view, refresh spinner and "no result" view are
 * updated to match.
 */
package com.talberel.service.module.door;

import com.talberel.service.common.Urls;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.talberel.service.common.BaseFragment;
import com.talberel.service.common.HttpRequest;
import com.talberel.service.common.ImageLoadHelper;
import com.talberel.service.common.ToastHelper;
import com.duobgo.ui.dialogs.GravityEnum;
import com.duobgo.ui.dialogs.MaterialDialog;
import com.duobgo.ui.dialogs.Theme;
import com.duobgo.ui.pulltorefresh.PullToRefreshBase;
import com.duobgo.ui.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDoor extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView mPullRefreshList;
    private ListView mActualList;
    /**
     * A scratch list. Each response clears it, fills it with that page's items and hands it to the
     * adapter. The displayed rows live in the adapter, which is why NotifyNodata checks
     * mAdapter.getContent() and not this list.
     */
    private ArrayList<DoorItem> mContent = new ArrayList<DoorItem>();
    private DoorAdapter mAdapter;
    private LinearLayout mLoadingView;
    private LinearLayout mLoadingFail;
    private Handler mHandler;
    /**
     * 1-based number of the next page to request. It advances only after a status-1 response.
     * mTotalPage is replaced by each such response's totalPage.
     */
    private int mCurrentPage = 1;
    private int mTotalPage = 1;
    /**
     * Holds DoorItem.FLAG_STATUS_ALL or the 1-based index set by filterData. Resume, pull-down and
     * pull-up all reuse it, so paging stays within one filter.
     */
    private int mCurrentSelect;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_door, container, false);

        mPullRefreshList = (PullToRefreshListView) rootview
                .findViewById(R.id.pull_refresh_list);
        mActualList = mPullRefreshList.getRefreshableView();
        mLoadingView = (LinearLayout) rootview.findViewById(R.id.view_loading);
        mLoadingFail = (LinearLayout) rootview.findViewById(R.id.view_load_fail);

        mAdapter = new DoorAdapter(getActivity());
        mActualList.setAdapter(mAdapter);
        mPullRefreshList.setOnRefreshListener(this);
        // Bound to the main looper and used only to defer onRefreshComplete when there is no
        // further page to load.
        mHandler = new Handler(Looper.getMainLooper());
        // 7 means no status filter
        mCurrentSelect = DoorItem.FLAG_STATUS_ALL;
        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment restarts paging at page 1. When no one is logged in nothing
        // is requested and the list keeps what it already shows.
        mCurrentPage = 1;
        mTotalPage = 1;

        if (Session.getInstance().isLogined()) {
            mContent.clear();
            requestData(true, false, mCurrentSelect);
        }
    }


    private void requestData(final boolean isShowLoading, final boolean isappend, int which) {
        // Only appends can run past the end. For example, with totalPage 2, the first load fetches
        // page 1 and moves mCurrentPage to 2, and pull-up fetches page 2 and moves it to 3. The
        // next pull-up sees 3 > 2 and sends no request.
        if (isappend && mCurrentPage > mTotalPage) {
            // Posted rather than called directly, so the spinner is stopped after the current
            // refresh callback has returned.
            mHandler.post(new Runnable() {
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

            String url = Urls.Link.DOOR_LIST;
            HttpRequest request = new HttpRequest(url, para, getClass()
                    .getSimpleName());
            // The filter is sent as "0" followed by the index. Picking index 3 sends status "03",
            // and FLAG_STATUS_ALL sends no status field.
            if (which != DoorItem.FLAG_STATUS_ALL) {
                para.add("status", "0" + String.valueOf(which));
            }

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
                    // Cleared first so the adapter receives only this response's items, not the
                    // previous page's.
                    mContent.clear();
                    JSONObject jobject = new JSONObject(object);
                    int status = jobject.getInt("status");
                    // Status 1 carries data and totalPage. Status 3 hands the adapter the list
                    // just cleared above and leaves the page unchanged. Any other status only
                    // shows a toast and leaves the adapter untouched.
                    if (status == 1) {
                        String data = jobject.getString("data");
                        mTotalPage = jobject.getInt("totalPage");
                        JSONArray array = new JSONArray(data);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsobject = array.getJSONObject(i);
                            DoorItem item = new DoorItem();
                            item.setCurrentHandlerTime(jsobject.getString("createTime"));
                            item.setID(jsobject.getString("id"));
                            item.setFlowNum(jsobject.getString("flowNum"));
                            item.setStatus(jsobject.getInt("flowStatus"));
                            String iconpath = jsobject.getString("picPath");
                            if (TextUtils.isEmpty(iconpath)) {
                                item.setIconUrl(ImageLoadHelper.getInstance().getDefaultDoorDrawablePath());
                            } else
                                item.setIconUrl(iconpath);
                            mContent.add(item);
                        }
                        // Advanced only here, so a failed, status-3 or error reply retries the
                        // same page on the next pull-up.
                        mCurrentPage++;
                        if (isappend)
                            mAdapter.appendToList(mContent);
                        else
                            mAdapter.addList(mContent);
                        // Appends go through appendToList, while first loads, refreshes and filter
                        // changes go through addList.
                        mAdapter.notifyDataSetChanged();
                    } else if (status == 3) {
                        if (isappend)
                            mAdapter.appendToList(mContent);
                        else
                            mAdapter.addList(mContent);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        ToastHelper.showLongToast(getActivity(), R.string.door_txt_get_data_fail);
                    }
                }

                @Override
                public void OnErrorResponse(VolleyError error) {
                    // Only the failure view is shown here. OnPostExcute still hides the loading
                    // view and ends the refresh.
                    mLoadingFail.setVisibility(View.VISIBLE);

                }

                @Override
                public void OnPostExcute() {
                    // Runs after both success and error, so the spinner always stops and the empty
                    // notice is re-evaluated against the adapter's contents.
                    if (isShowLoading) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                    mPullRefreshList.onRefreshComplete();
                    NotifyNodata();
                }

            });
            request.excuteStringRquest();
        }
    }

    private void NotifyNodata() {
        // The view is looked up in the hosting activity's layout, not in this fragment's root
        // view.
        if (mAdapter.getContent().size() == 0) {
            getActivity().findViewById(R.id.not_result).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.not_result).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Reloads from page 1 with the selected filter, the same one that load-more sends.
        mCurrentPage = 1;
        mTotalPage = 1;
        mContent.clear();
        requestData(false, false, mCurrentSelect);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestData(false, true, mCurrentSelect);
    }

    /**
     * Opens a single-choice dialog of DoorItem.getDoorFilter entries. Choosing an entry calls
     * filterData with its 0-based position, and the positive button (labelled cancel) only closes
     * the dialog.
     */
    public void handlerFilter() {
        new MaterialDialog.Builder(getActivity())
                .title(
                        getString(R.string.door_txt_status_select_title))
                .items(
                        DoorItem.getDoorFilter(getActivity()))
                .theme(Theme.LIGHT)
                .itemColor(getActivity().getResources().getColor(R.color.context_text_color))
                .itemsGravity(GravityEnum.CENTER)
                .dividerColorRes(R.color.diver_backgroud_normal)
                .titleGravity(GravityEnum.CENTER)
                .titleColor(getActivity().getResources().getColor(R.color.black))
                .dividerColorRes(R.color.black)
                .positiveColor(getResources().getColor(R.color.button_backgroud_deep_red))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog,
                                            View view, int which, CharSequence text) {
                        filterData(which);
                    }
                }).positiveText(
                android.R.string.cancel)
                .show();
    }

    protected void filterData(int which) {
        // Dialog positions are 0-based and mCurrentSelect is 1-based, so the first entry (0)
        // becomes 1 and the third (2) becomes 3.
        int i = which + 1;
        // Picking the filter already in use sends nothing. Otherwise paging restarts at page 1
        // under the new filter.
        if (mCurrentSelect != i) {
            mCurrentPage = 1;
            mTotalPage = 1;
            mCurrentSelect = i;
            mContent.clear();
            requestData(false, false, i);
        }
    }
}
