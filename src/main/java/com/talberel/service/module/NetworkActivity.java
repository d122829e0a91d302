/*
 * Shows service branches fetched from the server, either as a list or on a map, and tracks the
 * device location with the Baidu location client. requestData parses the response into mContenList
 * (every branch) and mContentFilterList (the branches shown), then tells the open fragment through
 * notifyDataChanged. The open fragment reads the branches through getData and the latest fix
 * through getLocation. Location fixes that carry an address update the header and send
 * FLAG_TYPE_LOCATION. Choosing a region in the filter dialog rebuilds the shown list from the full
 * list.
 */
package com.talberel.service.module;

import com.talberel.service.common.Urls;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.talberel.service.R;
import com.talberel.service.common.ApiParams;
import com.talberel.service.common.AppInfo;
import com.talberel.service.common.AppManager;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.common.HttpRequest;
import com.duobgo.ui.dialogs.MaterialDialog;
import com.duobgo.ui.dialogs.Theme;
import com.duobgo.ui.material.views.LayoutRipple;
import com.duobgo.ui.material.views.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Flags passed to the fragment's onDataChanged: DATA when the shown list is rebuilt, LOCATION
	 * when a fix with an address arrives, REFRESH when a retry request ends.
	 */
	public static final int FLAG_TYPE_DATA = 1;
	public static final int FLAG_TYPE_LOCATION = 2;
	public static final int FLAG_TYPE_REFRESH = 3;

	/**
	 * Intent extra read in init. When it is true, the adapter returns a tapped branch under
	 * KEY_ITEM_DATA instead of opening the map.
	 */
	public static final String REQUEST_DATA_SELECT = "network_data_select";
	public static final String KEY_ITEM_DATA = "network_item_data";

	private TextView mFilter;
	private LinearLayout mLoading;
	private LayoutRipple mBack;

	/**
	 * The two lists hold the same NetworkItem objects, because each parsed item is added to both.
	 */
	public ArrayList<NetworkItem> mContenList = new ArrayList<NetworkItem>();
	public ArrayList<NetworkItem> mContentFilterList = new ArrayList<NetworkItem>();

	private LinearLayout mNetworkFail;
	private android.widget.TextView mMenuList;
	private android.widget.TextView mMenuMap;

	private LocationClient mLocClient;
	private BDLocation mLocation;

	/**
	 * Defaults to false when the starting intent has no REQUEST_DATA_SELECT extra.
	 */
	private boolean isSelect;
	private android.widget.TextView mLocationView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_network);
		setContentLayoutID(R.id.maintain_content);

		mFilter = (TextView) findViewById(R.id.maintain_filter);
		mLoading = (LinearLayout) findViewById(R.id.view_loading);
		mBack = (LayoutRipple) findViewById(R.id.maintain_back);
		mNetworkFail = (LinearLayout) findViewById(R.id.view_load_fail);

		mMenuList = (android.widget.TextView) findViewById(R.id.maintain_menu_list);
		mMenuMap = (android.widget.TextView) findViewById(R.id.maintain_menu_map);
		// Marks the list tab as selected, because the list fragment is opened at the end of
		// onCreate.
		mMenuList.setBackgroundResource(R.drawable.toobar_shape_bg_red_left);
		mMenuList.setTextColor(getResources().getColor(
				R.color.context_text_color_white));

		mLocationView = (android.widget.TextView) findViewById(R.id.maintain_loc);

		init();
		mMenuMap.setOnClickListener(this);
		mMenuList.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mFilter.setOnClickListener(this);

		// The first request shows the loading overlay. Its result reaches the fragment only
		// through OnResponse's FLAG_TYPE_DATA notification.
		requestData(true);
		startLocation();

		if (AppInfo.isForeign()) {
			findViewById(R.id.maintain_title_layout).setVisibility(View.GONE);
			findViewById(R.id.maintain_title).setVisibility(View.VISIBLE);
			mFilter.setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.maintain_title_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.maintain_title).setVisibility(View.GONE);
			mFilter.setVisibility(View.VISIBLE);
		}
		openFragment("fragment_maintian_list");
	}

	private void init() {
		isSelect = getIntent().getBooleanExtra(REQUEST_DATA_SELECT, false);
	}

	private void startLocation() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// The client gives bd09ll coordinates and repeats fixes every 3000 ms, so the listener and
		// the LOCATION notification fire again and again while it runs. setIsNeedAddress makes
		// getAddrStr available.
		option.setCoorType("bd09ll");
		option.setScanSpan(3000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * Puts both tabs back to white with red text; openList and openMap then mark one of them as
	 * selected.
	 */
	public void clearMenuStatus() {
		mMenuList.setBackgroundResource(R.drawable.toobar_shape_bg_white_left);
		mMenuList.setTextColor(getResources().getColor(R.color.toolbar_red));
		mMenuMap.setBackgroundResource(R.drawable.toobar_shape_bg_white_right);
		mMenuMap.setTextColor(getResources().getColor(R.color.toolbar_red));
	}

	@Override
	public void onNetworkFailClick(View view) {
		// A retry skips the loading overlay, so OnPostExcute sends FLAG_TYPE_REFRESH once the
		// request ends.
		requestData(false);
	}

	public ArrayList<NetworkItem> getContenList() {
		return mContenList;
	}

	public void requestData(final boolean isShowloading) {
		ApiParams para = new ApiParams();
		// Sends "2" in foreign mode and "1" otherwise.
		para.add("domestic", AppInfo.isForeign() ? "2" : "1");
		HttpRequest request = new HttpRequest(
				Urls.Link.NETWORK,
				para, getClass().getSimpleName());
		request.setResquetListener(new HttpRequest.IRequestListener<String>() {
			@Override
			public void OnResponse(String response) throws JSONException {
				// The full list is cleared here, and the shown list was cleared in OnPreExcute.
				// Any earlier region filter is lost because every parsed item goes back into the
				// shown list.
				mContenList.clear();
				mNetworkFail.setVisibility(View.GONE);
				JSONObject jsonobject = new JSONObject(response);
				int status = jsonobject.getInt("status");
				// On any status other than 1, both lists stay empty, yet the fragment is still
				// sent FLAG_TYPE_DATA.
				if (status == 1) {
					String data = jsonobject.getString("data");
					JSONArray array = new JSONArray(data);
					for (int i = 0; i < array.length(); i++) {
						JSONObject jobject = array.getJSONObject(i);
						NetworkItem item = new NetworkItem();
						item.setAddress(jobject.getString(NetworkItem.KEY_NETWORK_ADDRESS));
						item.setContactPhone(jobject.getString(NetworkItem.KEY_NETWORK_TELEPHONE));
						item.setCity(jobject.getString(NetworkItem.KEY_NETWORK_CITY));
						item.setProvice(jobject.getString(NetworkItem.KEY_NETWORK_PROVINCE));
						item.setLat(jobject.getString(NetworkItem.KEY_NETWORK_LATITUDE));
						item.setLon(jobject.getString(NetworkItem.KEY_NETWORK_LONGITUDE));
						item.setName(jobject.getString(NetworkItem.KEY_NETWORK_DEPART));
						item.setUser(jobject.getString(NetworkItem.KEY_NETWORK_CONTANCT));

						mContenList.add(item);
						mContentFilterList.add(item);
					}
				}
				notifyDataChanged(FLAG_TYPE_DATA);
			}

			@Override
			public void OnErrorResponse(VolleyError error) {
				mNetworkFail.setVisibility(View.VISIBLE);
			}

			@Override
			public void OnPreExcute() {
				// The shown list is emptied before the request runs. Until a response arrives, the
				// fragment reads an empty list through getData.
				mContentFilterList.clear();
				if (isShowloading) {
					mLoading.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void OnPostExcute() {
				// If the overlay was shown, it is hidden. If not, as on a retry, the fragment also
				// gets REFRESH after the DATA sent on success.
				if (isShowloading) {
					mLoading.setVisibility(View.GONE);
				} else {
					notifyDataChanged(FLAG_TYPE_REFRESH);
				}
			}
		});
		request.excuteStringRquest();
	}

	public void setFilterVisibility(int visibility) {
		mFilter.setVisibility(visibility);
	}

	public boolean isSelect() {
		return isSelect;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		HttpRequest.cancelAll(getClass().getSimpleName());
		// Stops the repeating fixes. mLocClient is created in onCreate, so it is set by the time
		// this runs.
		mLocClient.stop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.maintain_back:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.maintain_filter:
			showLongList();
			break;
		case R.id.maintain_menu_list:
			openList();
			break;
		case R.id.maintain_menu_map:
			// A null argument opens the map with no branch chosen beforehand.
			openMap(null);
			break;

		default:
			break;
		}
	}

	public void openList() {
		clearMenuStatus();
		openFragment("fragment_maintian_list");
		mMenuList.setTextColor(getResources().getColor(
				R.color.context_text_color_white));
		mMenuList.setBackgroundResource(R.drawable.toobar_shape_bg_red_left);
	}

	public void openMap(Bundle arguments) {
		clearMenuStatus();
		openFragment("fragment_maintian_baidu", arguments);
		mMenuMap.setBackgroundResource(R.drawable.toobar_shape_bg_red_right);
		mMenuMap.setTextColor(getResources().getColor(
				R.color.context_text_color_white));
	}

	/**
	 * The "all" entry copies every branch. Any other entry keeps the branches whose province
	 * contains the chosen text as a substring, so "Guang" would keep both "Guangdong" and
	 * "Guangxi".
	 */
	private void filterData(CharSequence region) {
		mContentFilterList.clear();
		if (region.toString().equals(getString(R.string.maintainbranch_txt_all))) {
			mContentFilterList.addAll(mContenList);
		} else {
			for (NetworkItem item : mContenList) {
				if (item.getProvice().contains(region)) {
					mContentFilterList.add(item);
				}
			}
		}
		notifyDataChanged(FLAG_TYPE_DATA);
	}

	private void showLongList() {
		// Items come from R.array.region_provice, and each pick is passed to filterData. The
		// positive button only closes the dialog.
		new MaterialDialog.Builder(this).items(R.array.region_provice)
				.theme(Theme.LIGHT).dividerColorRes(R.color.black)
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View view,
							int which, CharSequence text) {
						filterData(text);
					}
				}).positiveText(android.R.string.cancel).show();
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(final BDLocation location) {
			// The latest non-null fix is stored even without an address, but the header and the
			// fragment are only updated when an address is present.
			if (location == null)
				return;
			mLocation = location;
			String address = location.getAddrStr();
			if (address != null) {
				mLocationView.setText(location.getAddrStr());
				notifyDataChanged(FLAG_TYPE_LOCATION);
			}
		}
	}

	/**
	 * Field initializers run before onCreate, so this listener exists when startLocation registers
	 * it.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	public BDLocation getLocation() {
		return mLocation;
	}

	public ArrayList<NetworkItem> getData() {
		return mContentFilterList;
	}

	protected void notifyDataChanged(int type) {
		// Looks up the fragment by the tag in mFragmentOpenState. That fragment must implement
		// IMapDataChanged or the cast fails. Nothing happens if no fragment has that tag.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				mFragmentOpenState);
		if (fragment != null) {
			((IMapDataChanged) fragment).onDataChanged(type);
		}
	}
}
