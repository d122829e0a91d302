/*
 * Draws branch rows in a list, reusing inflated rows through Holder. Tapping a row either returns
 * the branch to the caller as the activity result in select mode, or opens it on NetworkActivity's
 * map under "map_item". sort works out each branch's distance from a location and orders the rows
 * nearest first. It does this only once for each list handed to addList.
 */
package com.talberel.service.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.talberel.service.R;
import com.talberel.service.common.AppInfo;
import com.talberel.service.common.AppManager;
import com.talberel.service.common.CommonAdapter;
import com.talberel.service.common.DisplayImageOption;
import com.duobgo.ui.material.views.LayoutRipple;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NetworkAdapter extends CommonAdapter<NetworkItem> {

	class Holder {
		TextView title;
		TextView user;
		TextView phone;
		TextView address;
		TextView distance;
		ImageView icon;
		LayoutRipple layout;
	}

	/**
	 * Stops sort from working out distances again; addList sets it back to true so new data is
	 * measured once.
	 */
	private boolean isFristCalc = true;
	private boolean isSelect = false;

	/**
	 * This constructor leaves isSelect false and does not set mOptions.
	 */
	public NetworkAdapter(Activity acitvity) {
		super(acitvity);
	}

	public NetworkAdapter(Activity acitvity, boolean isSelect) {
		super(acitvity);
		this.isSelect = isSelect;
		mOptions = DisplayImageOption.createDefaultOption(
				R.drawable.ic_sevice_default, R.drawable.ic_sevice_default);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NetworkItem item = getItem(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_network_list_item, parent, false);
			holder.layout = (LayoutRipple) convertView.findViewById(R.id.network_item_layout);
			holder.title = (TextView) convertView.findViewById(R.id.network_item_order);
			holder.icon = (ImageView) convertView.findViewById(R.id.network_item_icon);
			holder.phone = (TextView) convertView.findViewById(R.id.network_item_phone);
			holder.user = (TextView) convertView.findViewById(R.id.network_item_user);
			holder.address = (TextView) convertView.findViewById(R.id.network_item_info);
			holder.distance = (TextView) convertView.findViewById(R.id.network_item_status);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The listener is set on every bind, because a reused row may still hold the listener of
		// an earlier item.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSelect) {
					Intent intent = new Intent();
					intent.putExtra(NetworkActivity.KEY_ITEM_DATA, item);
					mActivity.setResult(Activity.RESULT_OK, intent);
					AppManager.getInstance().finishActivity(mActivity);
				} else if(!AppInfo.isForeign()){
					Bundle arguments = new Bundle();
					arguments.putSerializable("map_item", item);
					((NetworkActivity) mActivity).openMap(arguments);
				}
			}
		});
		holder.title.setText(item.getTitle());
		holder.address.setText(item.getAddress());
		holder.phone.setText(item.getContactPhone());
		holder.distance.setText(String.valueOf(item.getDistance()));
		holder.user.setText(item.getUser());
		ImageLoader.getInstance().displayImage(item.getIcon(), holder.icon, mOptions);
		return convertView;
	}

	@Override
	public void addList(List<NetworkItem> lists) {
		super.addList(lists);
		isFristCalc = true;
	}

	public void sort(BDLocation location) {
		// Returns early if distances are already done, there is no location, or the list is empty.
		// The flag is cleared only when the work goes ahead, so after a null location the next
		// call can still try.
		if (!isFristCalc || location == null || mContentList.size() == 0) {
			return;
		} else {
			isFristCalc = false;
		}
		LatLng start = new LatLng(location.getLatitude(),
				location.getLongitude());
		LatLng end;
		for (NetworkItem item : mContentList) {
			// Latitude and longitude arrive as strings; Double.valueOf throws
			// NumberFormatException if one is not numeric.
			end = new LatLng(Double.valueOf(item.getLat()),
					Double.valueOf(item.getLon()));
			item.setDistance(DistanceUtil.getDistance(start, end));
		}
		// Sorts by distance from smallest to largest, so distances 1200, 300 and 800 end up as
		// 300, 800, 1200.
		Collections.sort(mContentList, new Comparator<NetworkItem>() {
			@Override
			public int compare(NetworkItem lhs, NetworkItem rhs) {
				return lhs.getDistance().compareTo(rhs.getDistance());
			}
		});
		this.notifyDataSetChanged();
	}
}
