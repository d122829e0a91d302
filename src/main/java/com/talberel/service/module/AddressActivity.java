/*
 * Lists the logged-in user's saved addresses fetched from the server, with pull-to-refresh and a
 * menu action to create a new one. onResume triggers a full reload each time the screen comes
 * back, while a pull triggers a quieter reload through onRefresh. Both paths go through
 * requestData, which rebuilds the list from the response and hands it to AddressAdapter. When
 * opened with REQUEST_DATA_SELECT set, the screen acts as a picker and the adapter returns the
 * tapped address as the result.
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

/**
 * 地址列表界面
 * 
 */
public class AddressActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView> {

	public static final String KEY_ITEM_DATA = "address_item_data";
	public static final String REQUEST_DATA_SELECT = "address_data_select";
	private PullToRefreshListView mPullRefreshList;
	private ListView mActualList;
	private LinearLayout mLoadingView;
	private LinearLayout mLoadingFail;
	private AddressAdapter mAdapter;
	private ArrayList<AddressItem> mContent;
	private boolean isSelect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		setTitle(getString(R.string.accout_txt_address));
		initToolbar();
		// Defaults to false when the caller passes no extra; the adapter reads it through
		// isSelect.
		isSelect = getIntent().getBooleanExtra(REQUEST_DATA_SELECT, false);
		mPullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mActualList = mPullRefreshList.getRefreshableView();
		mLoadingView = (LinearLayout) findViewById(R.id.view_loading);
		mLoadingFail = (LinearLayout) findViewById(R.id.view_load_fail);
		mPullRefreshList.setOnRefreshListener(this);
		mAdapter = new AddressAdapter(this);
		mActualList.setAdapter(mAdapter);
		// Responses clear and refill this list in place.
		mContent = ResourceManager.getInstance().getAddressList();
		checklogin();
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
			// The new address appears on return because onResume reloads the list.
			startActivity(AddressNewActivity.class);
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any pending request tagged request_address in ResourceManager is cancelled first, then a
		// fresh request runs with the full loading view; this happens on every resume, including
		// after editing or creating an address.
		if (Session.getInstance().isLogined()) {
			ResourceManager.getInstance().cancleRequest("request_address");
			requestData(true);
		}
	}

	public boolean isSelect() {
		return isSelect;
	}

	/**
	 * isShowLoading chooses between the full-screen loading view, used on resume, and the pull
	 * indicator alone, used on refresh.
	 */
	private void requestData(final boolean isShowLoading) {
		ApiParams para = new ApiParams();
		para.add("username", Session.getInstance().getAccount());
		para.add("token", Session.getInstance().getToken());
		HttpRequest request = new HttpRequest(
				Urls.Link.ADDRESS_LIST,
				para, getClass().getSimpleName());
		request.setResquetListener(new HttpRequest.IRequestListener<String>() {

			@Override
			public void OnResponse(String object) throws JSONException {
				// The list is emptied before the status is read, then refilled in server order.
				mContent.clear();
				JSONObject jsonobject = new JSONObject(object);
				int status = jsonobject.getInt("status");
				// Status 1 carries data as JSON array text whose items map id, phone, contact,
				// address and isDefault onto AddressItem; any status other than 1 and 3 shows a
				// fetch-failure toast, and 3 shows nothing.
				if (status == 1) {
					String data = jsonobject.getString("data");
					JSONArray array = new JSONArray(data);
					for (int i = 0; i < array.length(); i++) {
						AddressItem item = new AddressItem();
						JSONObject jobject = array.getJSONObject(i);
						item.setId(jobject.getString("id"));
						item.setPhone(jobject.getString("phone"));
						item.setUser(jobject.getString("contact"));
						item.setAddressExtend(jobject
								.getString("address"));
						item.setDefaultvalue(jobject
								.getInt("isDefault"));
						mContent.add(item);
					}
					mAdapter.addList(mContent);
					mAdapter.notifyDataSetChanged();
				} else if (status != 3) {
					ToastHelper.showLongToast(AddressActivity.this,
							R.string.door_txt_get_data_fail);
				}
			}

			@Override
			public void OnPreExcute() {
				mLoadingFail.setVisibility(View.GONE);
				if (isShowLoading) {
					mLoadingView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void OnPostExcute() {
				if (isShowLoading) {
					mLoadingView.setVisibility(View.GONE);
				}
				// Runs after every outcome so a pull gesture's spinner always stops.
				mPullRefreshList.onRefreshComplete();
			}

			@Override
			public void OnErrorResponse(VolleyError error) {
				// OnPreExcute hides this view again on the next attempt.
				mLoadingFail.setVisibility(View.VISIBLE);
			}
		});
		request.excuteStringRquest();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		requestData(false);
	}
}
