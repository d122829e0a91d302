/*
 * Renders StoreItem rows for the store search list and opens an item's detail page when it is
 * tapped. getView inflates a row only when there is none to recycle and caches its child views in
 * a Holder stored as the view's tag. It then fills in serial number, price with a yuan sign, title
 * and description, and loads the image. Tapping a row sends users who are not logged in to
 * LoginActivity and logged-in users to WebActivity, with the item's title and detail URL as
 * extras.
 */
package com.talberel.service.module.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talberel.service.R;
import com.talberel.service.account.LoginActivity;
import com.talberel.service.account.Session;
import com.talberel.service.common.CommonAdapter;
import com.talberel.service.common.WebActivity;
import com.duobgo.ui.material.views.LayoutRipple;
import com.nostra13.universalimageloader.core.ImageLoader;

public class StoreSearchAdapter extends CommonAdapter<StoreItem> {

	public StoreSearchAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		final StoreItem item = getItem(position);
		// A null convertView means no recycled row; the row is inflated against the parent without
		// attaching, because the list adds it itself, and its Holder is kept as the tag for reuse.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_store_search_list_item, parent, false);
			holder.layout = (LayoutRipple) convertView.findViewById(R.id.store_search_list_item_layout);
			holder.type = (TextView) convertView.findViewById(R.id.store_search_type);
			holder.icon = (ImageView) convertView.findViewById(R.id.store_search_list_item_icon);
			holder.price = (TextView) convertView.findViewById(R.id.store_search_price);
			holder.name = (TextView) convertView.findViewById(R.id.store_search_name);
			holder.des = (TextView) convertView.findViewById(R.id.store_search_des);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.type.setText(item.getSerialNum());
		holder.price.setText("￥" + item.getPrice());
		holder.name.setText(item.getTitle());
		holder.des.setText(item.getDes());
		// The image address is the icon URL and icon name joined with no separator, so the URL
		// must already end where the name begins.
		ImageLoader.getInstance().displayImage(item.getIconUrl() + item.getIconName(), holder.icon, mOptions);
		// A new listener is set on every bind so that a recycled row opens the item now at this
		// position, not the one it showed before.
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login is checked at tap time, so logging in after the list was drawn takes
				// effect on the next tap.
				if (!Session.getInstance().isLogined()) {
					Intent intent = new Intent(mActivity, LoginActivity.class);
					mActivity.startActivity(intent);
				} else {
					Intent intent = new Intent(mActivity, WebActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("web_title", item.getTitle());
					bundle.putString("web_url", item.getDetailUrl());
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	class Holder {
		ImageView icon;
		TextView type;
		TextView price;
		TextView name;
		TextView des;
		LayoutRipple layout;
	}

}
