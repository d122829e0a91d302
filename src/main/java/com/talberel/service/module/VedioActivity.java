/*
 * Shows a paged video list in which pull-to-refresh loads the next page. The first requestData
 * call shows the loading view; later calls come from pulls and rely on the pull animation instead.
 * Each successful reply stores the server's total page count, appends that page's items to the
 * StaggeredListAdapter and advances mCurrentPage. Once mCurrentPage passes the total, a pull only
 * ends the refresh animation.
 */
package com.talberel.service.module;

import com.talberel.service.common.Urls;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.talberel.service.R;
import com.talberel.service.common.ApiParams;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.common.HttpRequest;
import com.duobgo.ui.pulltorefresh.PullToRefreshBase;
import com.duobgo.ui.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VedioActivity extends BaseActivity {
	private Handler mHandler;
	private PullToRefreshListView mPullRefresh;
	private StaggeredListAdapter mAdapter;
	private ListView mListView;
	private LinearLayout mLoading,mNetWorkFail;
	private ArrayList<VedioItem> mContentList=new ArrayList<VedioItem>();
	/**
	 * Both start at 1, so the first request always goes out; mTotalPape is replaced by the
	 * server's "totalPage" on each successful reply.
	 */
	private int mCurrentPage=1,mTotalPape=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		setTitle(getString(R.string.home_txt_video));
		initToolbar();
		setToolBarBackgroud(getResources().getColor(R.color.toobar_backgroud_red));
		setToolBarTitleColor(getResources().getColor(R.color.white));
		setToolBarsetNavigationIcon(R.drawable.ic_arrow_back_white600_24dp);
		mLoading=(LinearLayout) findViewById(R.id.view_loading);
		mNetWorkFail=(LinearLayout) findViewById(R.id.view_load_fail);
		mPullRefresh=(PullToRefreshListView) findViewById(R.id.pull_refresh_scrollview);
		mListView=mPullRefresh.getRefreshableView();
		mAdapter=new StaggeredListAdapter(this);
		mListView.setAdapter(mAdapter);
		// Handler bound to the main looper, used only to end the refresh when there is nothing
		// left to load.
		mHandler=new Handler(Looper.getMainLooper());
		requestData(true);
		initView();
	}

	private void initView(){
		mPullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {					
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				requestData(false);
			}
		});
	}

	
	public void requestData(final boolean isShowloading) {
		// All pages loaded: just end the refresh animation
		if(mCurrentPage>mTotalPape){
			// The call is queued on the main looper rather than made inline, so it runs after the
			// current call returns. Example: with totalPage 3, after pages 1 to 3 succeed
			// mCurrentPage is 4, so a fourth pull lands here.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPullRefresh.onRefreshComplete();
				}
			});
			return;
		}
		ApiParams para = new ApiParams();
		para.add(VedioItem.FLAG_VEDIO_CURRENT_PAGE, String.valueOf(mCurrentPage));
		String url = Urls.Link.VEDIO;
		HttpRequest reqeust = new HttpRequest(url, para, this.getClass().getSimpleName());
		reqeust.setResquetListener(new HttpRequest.IRequestListener<String>() {
			@Override
			public void OnResponse(String object) throws JSONException {
				mNetWorkFail.setVisibility(View.GONE);
				// Cleared on each reply so that appendToList receives only this page's items, not
				// the pages already sent.
				mContentList.clear();
				JSONObject jsonobject = new JSONObject(object);
				if (jsonobject.getInt("status") == 1) {
					mTotalPape=jsonobject.getInt(VedioItem.FLAG_VEDIO_TOTAL_PAGE);
					String data = jsonobject.getString("data");
					JSONArray array = new JSONArray(data);
					for (int i = 0; i < array.length(); i++) {
						JSONObject jobject = array.getJSONObject(i);
						VedioItem item = new VedioItem();
						item.setDes(jobject.getString(VedioItem.FLAG_VEDIO_DES));
						item.setWebUrl(jobject.getString(VedioItem.FLAG_VEDIO_URL));
						item.setSize(jobject.getString(VedioItem.FLAG_VEDIO_SIZE));
						item.setUpdateTime(jobject.getString(VedioItem.FLAG_VEDIO_UPDATETIME));
						item.setTitle(jobject.getString(VedioItem.FLAG_VEDIO_NAME));
						// optString yields an empty string for a missing icon key, whereas the
						// getString calls above throw JSONException and abort the page.
						item.setIconUrl(jobject.optString(VedioItem.FLAG_VEDIO_ICONURL));
						mContentList.add(item);
					}
					mAdapter.appendToList(mContentList);
					mAdapter.notifyDataSetChanged();
					// Advanced only after a status-1 reply is fully parsed, so a failed or
					// rejected request retries the same page on the next pull.
					mCurrentPage++;
				}

			}

			@Override
			public void OnPreExcute() {
				if(isShowloading){
					mLoading.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void OnPostExcute() {
				if(isShowloading){
					mLoading.setVisibility(View.GONE);
				}
				// The refresh animation is ended here regardless of isShowloading.
				mPullRefresh.onRefreshComplete();
			}

			@Override
			public void OnErrorResponse(VolleyError error) {
				mNetWorkFail.setVisibility(View.VISIBLE);
			}
		});
		reqeust.excuteStringRquest();
	}

}
