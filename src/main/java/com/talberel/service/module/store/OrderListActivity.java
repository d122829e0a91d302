/*
 * Lists the signed-in user's orders page by page in a pull-to-refresh list. Each time the screen
 * resumes, paging is reset and page one is requested with the loading view shown; each pull from
 * the end then asks for the next page. Requests carry the session's account and token, and parsed
 * orders go to OrderAdapter. Requests are tagged with the class name so that onDestroy can cancel
 * them.
 */
package com.talberel.service.module.store;

import com.talberel.service.common.Urls;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.talberel.service.R;
import com.talberel.service.account.Session;
import com.talberel.service.common.ApiParams;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.common.HttpRequest;
import com.duobgo.ui.pulltorefresh.PullToRefreshBase;
import com.duobgo.ui.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>
{
	private OrderAdapter mAdapter;
	private LinearLayout mLoading;
	private LinearLayout mNetWorkFail;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Buffer for the latest page only, cleared at the start of each response.
	 */
	private ArrayList<OrderItem> mContent = new ArrayList<OrderItem>();
	/**
	 * Next page to request; together with mTotalPage it decides whether requestData sends
	 * anything.
	 */
	private int mCurrentPage = 1;
	private int mTotalPage = 1;
	/**
	 * Holds only the most recent request.
	 */
	private HttpRequest mRequest;
	private ListView mActualListView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_store_product_list);
		setTitle(getString(R.string.store_txt_title));
		initToolbar();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mLoading = (LinearLayout) findViewById(R.id.view_loading);
		mNetWorkFail = (LinearLayout) findViewById(R.id.view_load_fail);
		mActualListView = mPullRefreshListView.getRefreshableView();
		mAdapter = new OrderAdapter(this);
		mActualListView.setAdapter(mAdapter);
		initView();
		checklogin();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// onResume runs after onCreate, so the first load also happens here. Resetting here
		// reloads from page one whenever the screen returns, and switching pulling back on undoes
		// a DISABLED mode left over from the last page.
		mCurrentPage = 1;
		mTotalPage = 1;
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		requestData(true);

	}
	
	private void initView()
	{
		mPullRefreshListView.setOnRefreshListener(this);
	}

	private void requestData(final boolean isShow)
	{
		// When every page has been fetched, for example 3 of 3 giving mCurrentPage 4, only the
		// pull gesture is ended.
		if (mCurrentPage > mTotalPage)
		{
			mPullRefreshListView.onRefreshComplete();
			return;
		}
		ApiParams para = new ApiParams();
		// The account and token are read from the session at request time.
		para.add("username", Session.getInstance().getAccount());
		para.add("token", Session.getInstance().getToken());
		para.add(StoreItem.FLAG_DATA_CURRENT_PAGE,
				String.valueOf(mCurrentPage));

		mRequest = new HttpRequest(
				Urls.Link.ORDER_LIST,
				para, this.getClass().getSimpleName());
		mRequest.setResquetListener(new HttpRequest.IRequestListener<String>()
		{

			@Override
			public void OnPreExcute()
			{
				if (isShow)
				{
					mLoading.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void OnResponse(String object) throws JSONException
			{
				mContent.clear();
				mNetWorkFail.setVisibility(View.GONE);
				JSONObject jobject = new JSONObject(object);
				int status = jobject.getInt("status");
				// Only status 1 fills the buffer and updates the total; for any other status the
				// buffer stays empty.
				if(status == 1){
				String data = jobject.getString("data");
				mTotalPage = jobject
						.getInt(StoreItem.FLAG_DATA_TOTAL_PAGE);
				JSONArray array = new JSONArray(data);

				for (int i = 0; i < array.length(); i++)
				{
					JSONObject jsobject = array.getJSONObject(i);
					OrderItem item = new OrderItem();
					item.setOrderID(jsobject
							.getString("tradeNo"));
					item.setOrderName(jsobject
							.getString("productName"));
					item.setOrderNumber(jsobject
							.getString("qty"));
					item.setOrderPrice(jsobject
							.getString("totalPrice"));
					item.setOrderStatus(jsobject
							.getInt("tradeStatusCode"));
					item.setOrderStatusName(jsobject.getString("tradeStatusName"));
					item.setOrderIcon(jsobject.getString("productImage"));
					mContent.add(item);
				}
				}

				// Runs for any status. With a total of 1, the first page raises the counter to 2
				// and pulling is disabled.
				mCurrentPage++;

				if (mCurrentPage > mTotalPage)
				{
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				}
				mAdapter.addList(mContent);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void OnErrorResponse(VolleyError error)
			{
				mNetWorkFail.setVisibility(View.VISIBLE);
			}

			@Override
			public void OnPostExcute()
			{
				if (isShow)
				{
					mLoading.setVisibility(View.GONE);
				}
				// Ends the pull indicator that onRefresh left running.
				mPullRefreshListView.onRefreshComplete();
			}
		});
		mRequest.excuteStringRquest();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Passes the same class-name tag that each request here was created with.
		HttpRequest.cancelAll(this.getClass().getSimpleName());
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// A pull loads the next page without the full-screen loading view.
		requestData(false);
	}

}
