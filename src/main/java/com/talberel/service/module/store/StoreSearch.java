/*
 * Searches store products by name and lists the results in a pull-to-refresh list. The search
 * button resets paging and, when the text box is not empty, calls requestData. That method posts
 * the page number and typed name to the store list endpoint, parses the JSON reply into StoreItem
 * objects and hands them to StoreSearchAdapter. Paging state lives in mCurrentPage and mTotalPape:
 * a successful reply stores totalPage and moves to the next page, while a request past the last
 * page only ends the refresh indicator.
 */
package com.talberel.service.module.store;

import com.talberel.service.common.Urls;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.talberel.service.R;
import com.talberel.service.common.ApiParams;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.common.HttpRequest;
import com.talberel.service.common.ToastHelper;
import com.duobgo.ui.material.views.ImageButton;
import com.duobgo.ui.material.views.LayoutRipple;
import com.duobgo.ui.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreSearch extends BaseActivity implements View.OnClickListener {

	/**
	 * Buffer for one reply's parsed items; it is cleared at the start of every reply before being
	 * passed to the adapter.
	 */
	public ArrayList<StoreItem> mContenList = new ArrayList<StoreItem>();
	private ListView mActualListView;
	private PullToRefreshListView mPullRefreshListView;
	private StoreSearchAdapter mAdapter;

	private EditText mSearchContent;
	private ImageView mSearchClear;
	/**
	 * Next page to request, starting at 1; it goes up by one after each successful reply.
	 */
	private int mCurrentPage = 1;
	/**
	 * Page count from the last successful reply; search resets it to 1 together with mCurrentPage.
	 */
	private int mTotalPape = 1;
	private Handler mHander;
	private LinearLayout mAlert;
	private LinearLayout mLoading;
	private ImageButton mSearch;
	private LayoutRipple mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_search);
		mBack = (LayoutRipple) findViewById(R.id.store_back);
		mAlert = (LinearLayout) findViewById(R.id.search_alert_no_result);
		mLoading = (LinearLayout) findViewById(R.id.view_loading);

		mSearchContent = (EditText) findViewById(R.id.search_content);
		mSearchClear = (ImageView) findViewById(R.id.serach_clear);
		mSearch = (ImageButton) findViewById(R.id.sotore_search);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mActualListView = mPullRefreshListView.getRefreshableView();
		mAdapter = new StoreSearchAdapter(this);
		mActualListView.setAdapter(mAdapter);
		mSearchClear.setOnClickListener(this);
		mSearch.setOnClickListener(this);
		mBack.setOnClickListener(this);
		// Main-thread handler, used to end the refresh indicator when no request is sent.
		mHander = new Handler(Looper.getMainLooper());
		initView();
	}

	private void initView() {
		mSearchContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon shows while any text is present and becomes INVISIBLE, still
				// taking its layout space, once the box is empty.
				if (!TextUtils.isEmpty(s)) {
					mSearchClear.setVisibility(View.VISIBLE);
				} else {
					mSearchClear.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id; the three ids match the views given this listener in
		// onCreate, and any other id is ignored.
		switch (v.getId()) {
		case R.id.store_back:
			onBackPress();
			break;
		case R.id.sotore_search:
			search();
			break;
		case R.id.serach_clear:
			clearSearchContent();
			break;
		}
	}

	/**
	 * Starts a fresh search from page 1; with both counters at 1 the page check in requestData
	 * passes, so non-empty text always sends a request, while empty text sends nothing and leaves
	 * the list as it was.
	 */
	private void search() {
		mCurrentPage = 1;
		mTotalPape = 1;
		if (!TextUtils.isEmpty(mSearchContent.getText().toString())) {
			requestData();
		}
	}

	private void requestData() {
		// Past the last page nothing is fetched, but the refresh indicator is still ended on the
		// main thread; for example, after page 3 of 3 succeeds mCurrentPage is 4, and since 4 > 3
		// only onRefreshComplete runs.
		if (mCurrentPage > mTotalPape) {
			mHander.post(new Runnable() {

				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			});
		} else {
			ApiParams para = new ApiParams();
			para.add("currentPage", String.valueOf(mCurrentPage));
			para.add("productName", mSearchContent.getText().toString());
			HttpRequest request = new HttpRequest(Urls.Link.STORE_LIST,
					para, getClass().getSimpleName());
			request.setResquetListener(new HttpRequest.IRequestListener<String>() {

				@Override
				public void OnPreExcute() {
					// Shows the loading view and hides any earlier no-result alert before the
					// request goes out.
					mLoading.setVisibility(View.VISIBLE);
					mAlert.setVisibility(View.GONE);
				}

				@Override
				public void OnResponse(String object) throws JSONException {
					// Emptying the buffer first makes each reply supply only its own items; every
					// key read below is required, and a missing one throws JSONException out of
					// this method before the adapter is updated.
					mContenList.clear();
					JSONObject jobject = new JSONObject(object);
					// Only status 1 counts as success. Any other status empties the grid, shows the
					// no-result alert and leaves the page counter unchanged.
					if (jobject.getInt("status") == 1) {
						String data = jobject.getString("data");
						// totalPage is stored before the page is advanced, so the next page check
						// in requestData compares against this reply's count.
						mTotalPape = jobject.getInt("totalPage");
						JSONArray array = new JSONArray(data);
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonobject = array.getJSONObject(i);
							StoreItem item = new StoreItem();
							item.setID(jsonobject.getString("productId"));
							item.setPrice(jsonobject.getString("productPrice"));
							item.setSerialNum(jsonobject.getString("productSer"));
							item.setIconName(jsonobject.getString("imageName"));
							item.setIconUrl(jsonobject.getString("imagePath"));
							item.setTitle(jsonobject.getString("productName"));
							item.setDes(jsonobject.getString("productDes"));
							mContenList.add(item);
						}
						mCurrentPage++;
					} else {
						mAlert.setVisibility(View.VISIBLE);
					}
					// Runs on both branches, so a failed status still hands the adapter the now
					// empty buffer before the view is refreshed.
					mAdapter.addList(mContenList);
					mAdapter.notifyDataSetChanged();
				}

				@Override
				public void OnErrorResponse(VolleyError error) {
					// A network error only shows a long toast; the list and the page counters stay
					// as they were.
					ToastHelper.showLongToast(StoreSearch.this, R.string.cate_httperror);
				}

				@Override
				public void OnPostExcute() {
					// Runs after the reply is handled, hiding the loading view and ending the
					// pull-to-refresh indicator.
					mLoading.setVisibility(View.GONE);
					mPullRefreshListView.onRefreshComplete();
				}

			});
			request.excuteStringRquest();
		}
	}

	/**
	 * Only the text is cleared; results already in the list stay until the next search.
	 */
	private void clearSearchContent() {
		mSearchContent.setText("");
		mSearchClear.setVisibility(View.INVISIBLE);
	}
}
