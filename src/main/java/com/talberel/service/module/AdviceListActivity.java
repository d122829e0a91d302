/*
 * Lists the user's feedback entries fetched from the suggestion-list endpoint. A fetch runs on
 * every onResume while logged in, showing the full loading view, and again on each
 * pull-to-refresh, without that view. The response is parsed into AdviceItem objects and handed to
 * AdviceListAdapter. The create menu action opens AdviceActivity, and the onResume that follows
 * refetches the list, so a newly sent entry shows up.
 */
package com.talberel.service.module;

import com.talberel.service.common.Urls;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.talberel.service.R;
import com.talberel.service.account.Session;
import com.talberel.service.common.ApiParams;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.common.HttpRequest;
import com.talberel.service.common.ToastHelper;
import com.duobgo.ui.pulltorefresh.PullToRefreshBase;
import com.duobgo.ui.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdviceListActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView> {

	private PullToRefreshListView mPullRefreshList;
	private ListView mActualList;
	private AdviceListAdapter mAdapter;
	/**
	 * Reused as the parse buffer for every response: it is cleared and then refilled before being
	 * passed to the adapter.
	 */
	private ArrayList<AdviceItem> mContent = new ArrayList<AdviceItem>();
	private LinearLayout mLoadingView;
	private LinearLayout mLoadingFail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice_list);
		setTitle(getString(R.string.home_txt_suggestion));
		initToolbar();
		mPullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mActualList = mPullRefreshList.getRefreshableView();
		mLoadingView = (LinearLayout) findViewById(R.id.view_loading);
		mLoadingFail = (LinearLayout) findViewById(R.id.view_load_fail);
		mAdapter = new AdviceListAdapter(this);
		mActualList.setAdapter(mAdapter);
		mPullRefreshList.setOnRefreshListener(this);
		checklogin();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The login check keeps the request from being sent without a session account and token.
		if(Session.getInstance().isLogined()){
			requestData(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_address, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case R.id.action_create:
			startActivity(AdviceActivity.class);
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * isShowLoading is true for the onResume fetch and false for pull-to-refresh, where the list's
	 * own refresh header is already showing.
	 */
	private void requestData(final boolean isShowLoading) {
		ApiParams para = new ApiParams();
		para.add("username", Session.getInstance().getAccount());
		para.add("token", Session.getInstance().getToken());
		HttpRequest request = new HttpRequest(Urls.Link.SUGGESTION_LIST,
				para, getClass()
				.getSimpleName());
		request.setResquetListener(new HttpRequest.IRequestListener<String>() {

			@Override
			public void OnPreExcute() {
				// Hides any earlier failure view first, so a retry that succeeds does not keep
				// showing the old error.
				mLoadingFail.setVisibility(View.GONE);
				if(isShowLoading){
					mLoadingView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void OnErrorResponse(VolleyError error) {
				mLoadingFail.setVisibility(View.VISIBLE);
			}

			@Override
			public void OnResponse(String object) throws JSONException {
				mContent.clear();
				JSONObject jsonobject = new JSONObject(object);
				int status = jsonobject.getInt("status");
				if (status == 1) {
					String data = jsonobject.getString("data");
					JSONArray array = new JSONArray(data);
					for (int i = 0; i < array.length(); i++) {
						AdviceItem item = new AdviceItem();
						JSONObject jobject = array.getJSONObject(i);
						item.setTitle(jobject.getString("feedbackTitle"));
						item.setTime(jobject.getString("createTime"));
						item.setContent(jobject.getString("feedbackContent"));
						// The reply flag is stored as the item's status. The adapter turns it into
						// a label and colour through getStatusRes and getStatusColor.
						item.setStatus(jobject.getInt("isReply"));
						item.setReplycontent(jobject.getString("replyContent"));
						mContent.add(item);
					}
					mAdapter.addList(mContent);
					mAdapter.notifyDataSetChanged();
				}else if(status != 3){
					ToastHelper.showLongToast(AdviceListActivity.this,
							R.string.door_txt_get_data_fail);
				}
			}

			@Override
			public void OnPostExcute() {
				if (isShowLoading) {
					mLoadingView.setVisibility(View.GONE);
				}
				// Always ends the pull-to-refresh state, and hides the loading view only when this
				// call showed it.
				mPullRefreshList.onRefreshComplete();
			}
		});
		request.excuteStringRquest();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		requestData(false);
	}

}
