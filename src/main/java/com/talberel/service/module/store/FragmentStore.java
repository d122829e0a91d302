/*
 * Shows a paged product grid for the store, filtered by category. Opening the view first loads the
 * category list, which starts with a local "all" entry, and only after that succeeds does it fetch
 * the first product page. Each pull from the grid's end fetches the next page of the current
 * category and appends it, until the server's total page count is reached and pulling is switched
 * off. Choosing a category in the filter dialog resets paging, turns pulling back on and reloads
 * from page one, replacing the old grid contents. mCurrentPage, mTotalPape and mCurrentCategoryID
 * are shared by all of these paths.
 */
package com.talberel.service.module.store;

import com.talberel.service.common.Urls;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.talberel.service.R;
import com.talberel.service.common.ApiParams;
import com.talberel.service.common.BaseFragment;
import com.talberel.service.common.HttpRequest;
import com.talberel.service.common.IFragmentItemClick;
import com.talberel.service.home.MainActivity;
import com.duobgo.ui.dialogs.GravityEnum;
import com.duobgo.ui.dialogs.MaterialDialog;
import com.duobgo.ui.dialogs.Theme;
import com.duobgo.ui.material.views.ImageButton;
import com.duobgo.ui.pulltorefresh.PullToRefreshBase;
import com.duobgo.ui.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentStore extends BaseFragment implements IFragmentItemClick,
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<GridView>
{
	/**
	 * Sentinel category ID that means no filter; requestData sends no categoryId parameter when it
	 * is given this value.
	 */
	private static final String CATEGORY_ID_ALL = "all";
	/**
	 * Holds only the page from the latest product response; it is cleared at the start of each
	 * response before being handed to the adapter.
	 */
	public ArrayList<StoreItem> mContenList = new ArrayList<StoreItem>();
	/**
	 * Index 0 is always the local "all" entry added in init, and server categories follow in
	 * response order, so a position in the filter dialog's list is also a position here.
	 */
	public ArrayList<StoreCategory> mContenCategory = new ArrayList<StoreCategory>();

	private MainActivity mActivity;
	private StoreAdapter mAdapter;
	private TextView mActionBarTitle;
	private TextView mCategoryName;
	private ImageButton mActionBarFilter;
	private ImageButton mSearch;
	private LinearLayout mNetworkFail;
	private LinearLayout mLoading;
	private LinearLayout mAlert;

	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mActualGirdView;
	private Handler mHandler;

	/**
	 * Number of the next page to request, not of the last one shown; it goes up by one after each
	 * successful page.
	 */
	private int mCurrentPage = 1;
	/**
	 * Total pages reported by the server; starting both counters at 1 lets the first request pass
	 * the guard in requestData.
	 */
	private int mTotalPape = 1;
	protected String mCurrentCategoryID = "all";

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host must be a MainActivity, since the cast throws otherwise, and onCreateView
		// relies on it to hide the activity's action bar.
		mActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootview = inflater.inflate(R.layout.fragment_store, container,
				false);
		// The fragment's layout supplies its own title bar with the search and filter buttons.
		mActivity.setActionBarVisible(View.GONE);
		mActionBarTitle = (TextView) rootview.findViewById(R.id.actionbar);
		mCategoryName = (TextView) rootview
				.findViewById(R.id.store_item_category_name);
		mActionBarFilter = (ImageButton) rootview
				.findViewById(R.id.actionbar_filter);
		mSearch = (ImageButton) rootview.findViewById(R.id.actionbar_search);
		mActionBarTitle.setText(R.string.menu_txt_store);
		mNetworkFail = (LinearLayout) rootview
				.findViewById(R.id.view_load_fail);
		mLoading = (LinearLayout) rootview.findViewById(R.id.view_loading);
		mPullRefreshGridView = (PullToRefreshGridView) rootview
				.findViewById(R.id.pull_refresh_gird);

		mAlert = (LinearLayout) rootview
				.findViewById(R.id.store_alert_no_result);
		mActualGirdView = mPullRefreshGridView.getRefreshableView();
		mAdapter = new StoreAdapter(getActivity());

		mActualGirdView.setAdapter(mAdapter);

		mActionBarFilter.setOnClickListener(this);
		mPullRefreshGridView.setOnRefreshListener(this);
		mSearch.setOnClickListener(this);
		// Bound to the main looper so that requestData can end the pull gesture from a posted
		// task.
		mHandler = new Handler(Looper.getMainLooper());
		// Runs last because the request callbacks started by init touch the views found above.
		init();
		return rootview;
	}

	/**
	 * Resets categories, paging and the cached dialog to their starting state, then starts the
	 * category request that leads to the first product load.
	 */
	private void init()
	{
		StoreCategory all = new StoreCategory();
		all.setmCategoryID("all");
		all.setmCategoryName(getString(R.string.home_store_txt_product_all));
		mContenCategory.clear();
		mContenCategory.add(all);
		// A dialog built from an earlier category list would offer stale entries.
		mFilterDialog = null;
		mCurrentCategoryID = "all";
		mCurrentPage = 1;
		mTotalPape = 1;
		requestCategory();

	}

	/**
	 * Only a response whose status is 1 adds categories and goes on to the product request; any
	 * other status, or an error response, leaves only the "all" entry and no products loaded.
	 */
	private void requestCategory()
	{
		HttpRequest request = new HttpRequest(
				Urls.Link.STORE_CATEGORY,
				this.getClass().getSimpleName());
		request.setResquetListener(new HttpRequest.IRequestListener<String>()
		{

			@Override
			public void OnPreExcute()
			{
				mLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void OnResponse(String object) throws JSONException
			{
				mNetworkFail.setVisibility(View.GONE);
				JSONObject jobject = new JSONObject(object);
				int status = jobject.getInt("status");
				if (status == 1)
				{
					String data = jobject.getString("data");
					JSONArray array = new JSONArray(data);
					for (int i = 0; i < array.length(); i++)
					{
						JSONObject jsonobject = array.getJSONObject(i);
						StoreCategory categorry = new StoreCategory();
						categorry
								.setmCategoryID(jsonobject
										.getString("categoryId"));
						categorry
								.setmCategoryName(jsonobject
										.getString("categoryName"));
						mContenCategory.add(categorry);
					}
					// a filter dialog built before the categories arrived is built again with them
					mFilterDialog = null;

					// categories are loaded, now fetch the first product page
					requestData(true, CATEGORY_ID_ALL, false);

				}

			}

			@Override
			public void OnErrorResponse(VolleyError error)
			{
				mNetworkFail.setVisibility(View.VISIBLE);
			}

			@Override
			public void OnPostExcute()
			{
				mLoading.setVisibility(View.GONE);
			}
		});
		request.excuteStringRquest();

	}

	public void requestData(final boolean isShowloading, String id,
			final boolean isneedclear)
	{
		// Once every page is loaded, for example mCurrentPage 4 against mTotalPape 3, no request
		// is sent. Completion is posted rather than called directly, so it runs after the current
		// callback, such as onRefresh, has returned.
		if (mCurrentPage > mTotalPape)
		{
			// no more pages: just finish the pending pull gesture
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					mPullRefreshGridView.onRefreshComplete();
				}
			});
			return;
		}
		ApiParams para = new ApiParams();
		para.add(StoreItem.FLAG_DATA_CURRENT_PAGE,
				String.valueOf(mCurrentPage));
		// For the all category the parameter is left out entirely instead of being sent as "all".
		if (!TextUtils.equals(id, CATEGORY_ID_ALL))
		{
			para.add("categoryId", id);
		}
		HttpRequest request = new HttpRequest(
				Urls.Link.STORE_LIST,
				para, this.getClass().getSimpleName());
		request.setResquetListener(new HttpRequest.IRequestListener<String>()
		{

			@Override
			public void OnPreExcute()
			{
				if (isShowloading)
				{
					mLoading.setVisibility(View.VISIBLE);
				}
				mAlert.setVisibility(View.GONE);
			}

			@Override
			public void OnResponse(String object) throws JSONException
			{
				// Cleared before parsing so the adapter receives only this page's items.
				mContenList.clear();
				mNetworkFail.setVisibility(View.GONE);
				JSONObject jobject = new JSONObject(object);
				int status = jobject.getInt("status");
				if (status == 1)
				{
					String data = jobject.getString("data");
					// The total is refreshed from every successful response, so a change on the
					// server is picked up at the next page.
					mTotalPape = jobject
							.getInt(StoreItem.FLAG_DATA_TOTAL_PAGE);
					JSONArray array = new JSONArray(data);
					for (int i = 0; i < array.length(); i++)
					{
						JSONObject jsonobject = array.getJSONObject(i);
						StoreItem item = new StoreItem();
						item.setID(jsonobject
								.getString(StoreItem.FLAG_DATA_PRODUCT_ID));
						item.setPrice(jsonobject
								.getString(StoreItem.FLAG_DATA_PRODUCT_PRICE));
						item.setSerialNum(jsonobject
								.getString(StoreItem.FLAG_DATA_PRODUCT_SER));
						item.setIconName(jsonobject
								.getString(StoreItem.FLAG_DATA_PRODUCT_IMAGE_NAME));
						item.setIconUrl(jsonobject
								.getString(StoreItem.FLAG_DATA_PRODUCT_IMAGE_PATH));
						item.setTitle(jsonobject
								.getString(StoreItem.FLAG_DATA_PRODUCT_TITLE));
						item.setDes(jsonobject
								.getString(StoreItem.FLAG_DATA_PRODUCT_DES));
						mContenList.add(item);
					}
					// With a total of 2, loading page 2 raises the counter to 3, which exceeds the
					// total and disables pulling, so no further page is requested.
					mCurrentPage++;
					if (mCurrentPage > mTotalPape)
					{
						mPullRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
					}
					// Only a category change from the filter dialog passes true, which routes the
					// new category's first page through addList; initial loads and pulls append.
					if (isneedclear)
					{
						mAdapter.addList(mContenList);
					}
					else
					{
						mAdapter.appendToList(mContenList);
					}
					mAdapter.notifyDataSetChanged();
				}
				else
				{
					// A status other than 1 shows the no-result alert and leaves the page counter
					// unchanged, so the next pull asks for the same page.
					mAlert.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void OnErrorResponse(VolleyError error)
			{
				mNetworkFail.setVisibility(View.VISIBLE);
			}

			@Override
			public void OnPostExcute()
			{
				if (isShowloading)
				{
					mLoading.setVisibility(View.GONE);
				}
				// Ends the pull indicator that onRefresh left running.
				mPullRefreshGridView.onRefreshComplete();
			}
		});
		request.excuteStringRquest();
	}

	@Override
	public void onItemClick(View view)
	{
	}

	@Override
	public void onClick(View view)
	{
		// Only the search and filter buttons register this fragment as their click listener.
		switch (view.getId())
		{
			case R.id.actionbar_search:
				search();
				break;
			case R.id.actionbar_filter:
				filter();
				break;

			default:
				break;
		}
	}

	private void search()
	{
		startActivity(StoreSearch.class);
	}

	/**
	 * Built on the first filter tap and then reused; init and the category response set it back to
	 * null so that it is rebuilt from the current category list.
	 */
	private MaterialDialog mFilterDialog;

	private void filter()
	{
		if (mFilterDialog == null)
		{
			mFilterDialog = new MaterialDialog.Builder(getActivity())
					.title(R.string.store_txt_product_category_select)
					.titleGravity(GravityEnum.CENTER)
					.titleColor(
							getActivity().getResources().getColor(R.color.black))
					.items(StoreCategory.getStringArray(mContenCategory))
					.theme(Theme.LIGHT)
					.itemColor(
							getActivity().getResources().getColor(
									R.color.context_text_color))
					.itemsGravity(GravityEnum.CENTER)
					.dividerColorRes(R.color.diver_backgroud_normal)
					.btnStackedGravity(GravityEnum.CENTER)
					.negativeColor(
							getResources().getColor(
									R.color.button_backgroud_deep_red))
					.itemsCallback(new MaterialDialog.ListCallback()
					{
						@Override
						public void onSelection(MaterialDialog dialog,
								View view, int which, CharSequence text)
						{
							if (which <= mContenCategory.size())
							{
								StoreCategory item = mContenCategory
										.get(which);
								// restart paging for the chosen category
								mCurrentPage = 1;
								mTotalPape = 1;
								// Pulling may have been disabled after the last page of the
								// previous category, so it is switched back on.
								mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
								// The label and current ID are updated before the request so that
								// later pulls use the new category.
								mCategoryName.setText(item.getmCategoryName());
								mCurrentCategoryID = item.getmCategoryID();
								requestData(true, mCurrentCategoryID, true);
							}
						}
					}).negativeText(android.R.string.cancel).build();
		}
		mFilterDialog.show();
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView)
	{
		// A pull asks for the next page of the active category and also shows the full-screen
		// loading view.
		requestData(true, mCurrentCategoryID, false);
	}
}
