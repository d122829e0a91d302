/*
 * Shows open-box records in a pull-to-refresh list that merges drafts kept locally by DataHelper
 * with pages fetched from the OPENBOX_LIST endpoint, filtered by status. onResume, pull-down and
 * filterData reset the paging counters and choose between local drafts, a server page, or both,
 * while pull-up fetches the next page. mCurrentPage, mTotalPage and mCurrentSelect are shared by
 * all these paths, and mContent is reused as the buffer handed to the adapter for each batch.
 * Items edited on another screen are merged back in place through onActivityResult.
 */
package com.talberel.service.module.openbox;

import com.talberel.service.common.Urls;
import android.app.Activity;
import android.content.Intent;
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

public class FragmentOpenBox extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView mPullRefreshList;
	private OpenBoxAdapter mAdapter;
	private ListView mActualList;
	private ArrayList<OpenBoxItem> mContent = new ArrayList<OpenBoxItem>();
	private Handler mHandler;
	/**
	 * Next page to request and the page count the server reported; an appending request stops once
	 * mCurrentPage passes mTotalPage.
	 */
	private int mCurrentPage = 1;
	private int mTotalPage = 1;
	public static final String KEY_ADD_ITEM = "add_item";
	public static final int REQUEST_CODE = 1;
	public static final int REQUEST_CODE_MODIFY = 2;
	public static final String OPENBOX_DETAIL_DATA = "openbox_detail_data";
	private LinearLayout mLoadingView;
	private LinearLayout mLoadingFail;
	/**
	 * The current status filter, one of the OpenBoxItem flag values; it is set to FLAG_STATUS_ALL
	 * when the view is created.
	 */
	private int mCurrentSelect;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater
				.inflate(R.layout.fragment_openbox, container, false);

		mPullRefreshList = (PullToRefreshListView) rootview
				.findViewById(R.id.pull_refresh_list);
		mActualList = mPullRefreshList.getRefreshableView();
		mLoadingView = (LinearLayout) rootview.findViewById(R.id.view_loading);
		mLoadingFail = (LinearLayout) rootview.findViewById(R.id.view_load_fail);
		mAdapter = new OpenBoxAdapter(this);
		mActualList.setAdapter(mAdapter);
		mPullRefreshList.setOnRefreshListener(this);
		// Handler on the main looper, used to end the refresh animation when no request is made.
		mHandler = new Handler(Looper.getMainLooper());
		mCurrentSelect = OpenBoxItem.FLAG_STATUS_ALL;
		return rootview;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paging is reset on every resume. Under the draft and all filters local items are loaded
		// first and the first server page is appended; other filters show the server page alone.
		mCurrentPage = 1;
		mTotalPage = 1;
		if (Session.getInstance().isLogined()) {
			mContent.clear();
			boolean drafts = mCurrentSelect == OpenBoxItem.FLAG_STATUS_DRAFT || mCurrentSelect == OpenBoxItem.FLAG_STATUS_ALL;
			if (drafts)
				loadData();
			requestData(true ,drafts, mCurrentSelect);
		}
	}

	/**
	 * Copies the local drafts into mContent and hands them to the adapter through addList, the
	 * same call requestData uses when it is not appending.
	 */
	private void loadData() {
		ArrayList<OpenBoxItem> list = DataHelper.getInstance(getActivity())
				.getOpenBoxList();
		mContent.addAll(list);
		mAdapter.addList(mContent);
		mAdapter.notifyDataSetChanged();
	}

	private void requestData(final boolean isShowLoading,final boolean isappend, int which) {
		// Past the last page nothing is fetched, but the refresh indicator is still ended through
		// mHandler.
		if (isappend && mCurrentPage > mTotalPage) {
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
			
			// Status is sent only for a specific filter, as "0" followed by the flag; for example,
			// flag 2 is sent as "02", and the all filter sends no status.
			if(which != OpenBoxItem.FLAG_STATUS_ALL)
				para.add("status", "0"+String.valueOf(which));
			
			HttpRequest request = new HttpRequest(
					Urls.Link.OPENBOX_LIST, para,
					this.getClass().getSimpleName());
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
					
					// mContent is cleared here so it holds only this page's items, whatever drafts
					// it held before.
					mContent.clear();
					JSONObject jsonobject = new JSONObject(object);
					int status = jsonobject.getInt("status");
					if (1 == status) {
						String arraydata = jsonobject
								.getString("data");
						// The totalPage of each successful response bounds later append requests.
						mTotalPage = jsonobject.getInt("totalPage");
						JSONArray jsonarray = new JSONArray(arraydata);
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jobject = jsonarray.getJSONObject(i);
							OpenBoxItem item = new OpenBoxItem();
							item.setID(jobject.getString("id"));
							item.setCurrentHandlerTime(jobject
									.getString("createTime"));
							item.setStatus(jobject.getInt("flowStatus"));
							item.setFlowNum(jobject.getString("flowNum"));
							String iconpath = jobject.getString("picPath");
							// An empty picPath falls back to the default open-box drawable path,
							// so every row has an icon.
							if(TextUtils.isEmpty(iconpath)){
								item.setIconUrl(
									ImageLoadHelper.getInstance().getDefaultOpenboxDrawablePath());
							}
							else
								item.setIconUrl(
										iconpath);
							mContent.add(item);
						}
						// The page counter advances only on status 1, so another status leaves the
						// same page to be requested on the next pull-up.
						mCurrentPage++;
						
						
						if (isappend) {
							mAdapter.appendToList(mContent);
						} else {
							mAdapter.addList(mContent);
						}
						mAdapter.notifyDataSetChanged();
					} else {
						// Status 3 is treated as an empty result: the emptied mContent is passed
						// on, adding nothing when appending, and no failure toast is shown.
						if(status == 3){
							if (isappend) {
								mAdapter.appendToList(mContent);
							} else {
								mAdapter.addList(mContent);
							}
							mAdapter.notifyDataSetChanged();
						}
						else
							ToastHelper.showLongToast(getActivity(),
									R.string.door_txt_get_data_fail);
					}
				}

				@Override
				public void OnErrorResponse(VolleyError error) {
					// A network error shows the failure view, which OnPreExcute hides again on the
					// next request.
					mLoadingFail.setVisibility(View.VISIBLE);
				}

				@Override
				public void OnPostExcute() {
					// The loading view is hidden only if this request showed it; then the
					// pull-to-refresh animation is ended and the empty-result view is updated.
					if(isShowLoading){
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

		// The empty view is looked up in the host activity and follows the adapter's content, not
		// mContent.
		if (mAdapter.getContent().size() == 0) {
			getActivity().findViewById(R.id.not_result).setVisibility(
					View.VISIBLE);
		} else
			getActivity().findViewById(R.id.not_result).setVisibility(
					View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 新增和修改
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {

		} else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_MODIFY) {
			// The returned item's fields are copied into the first adapter entry with the same ID,
			// so that row keeps its position; with no match, nothing changes.
			OpenBoxItem item = (OpenBoxItem) data
					.getSerializableExtra(KEY_ADD_ITEM);
			ArrayList<OpenBoxItem> content = mAdapter.getContent();
			for (OpenBoxItem value : content) {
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
		// Reloads page 1 as the selected filter loads it: local drafts first only under the draft
		// and all filters, then the server page with mCurrentSelect, the filter load-more sends.
		mCurrentPage = 1;
		mTotalPage = 1;
		mContent.clear();
		boolean drafts = mCurrentSelect == OpenBoxItem.FLAG_STATUS_DRAFT || mCurrentSelect == OpenBoxItem.FLAG_STATUS_ALL;
		if (drafts)
			loadData();
		requestData(false ,drafts, mCurrentSelect);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up appends the next page under the current filter and fetches nothing past the last
		// page.
		requestData(false ,true, mCurrentSelect);
	}

	public void handlerFilter() {
		new MaterialDialog.Builder(getActivity())
				.title(getString(R.string.door_txt_status_select_title))
				.items(OpenBoxItem.getOpenBoxFilter(getActivity()))
				.theme(Theme.LIGHT)
				.itemColor(
						getActivity().getResources().getColor(
								R.color.context_text_color))
				.itemsGravity(GravityEnum.CENTER)
				.dividerColorRes(R.color.diver_backgroud_normal)
				.titleGravity(GravityEnum.CENTER)
				.titleColor(getActivity().getResources().getColor(R.color.black))
				.dividerColorRes(R.color.black)
				.positiveColor(getResources().getColor(R.color.button_backgroud_deep_red))
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View view,
							int which, CharSequence text) {
						filterData(which);
					}
				}).positiveText(android.R.string.cancel)
				.show();

	}

	protected void filterData(int which) {
		// Dialog positions from 3 upward are shifted by one, so the value 3 is skipped; for
		// example, position 3 becomes 4 and position 2 stays 2.
		if(which >= 3){
			which++;
		}
		
		// Choosing the filter that is already active does nothing, so the list is not reloaded.
		if(which != mCurrentSelect){
			mCurrentPage = 1;
			mTotalPage = 1;
			mCurrentSelect = which;
			mContent.clear();

			// The draft filter shows only the local drafts and makes no server request.
			if (which == OpenBoxItem.FLAG_STATUS_DRAFT) {
					mContent.addAll(DataHelper.getInstance(getActivity())
							.getOpenBoxList());
				mAdapter.addList(mContent);
				mAdapter.notifyDataSetChanged();
			}
			else if (which == OpenBoxItem.FLAG_STATUS_ALL) {
				loadData();
				requestData(false,true, which);
			} 
			else {
				// Other filters show only the server's first page for that status, which replaces
				// the list.
				requestData(false,false, which);
			}
		}
	}

	public void remove(int position) {
		// Out-of-range positions are ignored, and only mContent is changed.
		if (position < mContent.size() && position >= 0) {
			mContent.remove(position);
		}
	}
}
