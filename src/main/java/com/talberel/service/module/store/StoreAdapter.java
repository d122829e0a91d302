/*
 * Binds store products to grid cells that show a serial number, a title and a rounded image.
 * Tapping a cell sends a signed-out user to LoginActivity; otherwise it opens the product's detail
 * page in WebActivity. Child views are cached per cell in a Holder kept in the view's tag.
 */
package com.talberel.service.module.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talberel.service.R;
import com.talberel.service.account.LoginActivity;
import com.talberel.service.account.Session;
import com.talberel.service.common.CommonAdapter;
import com.talberel.service.common.DisplayImageOption;
import com.talberel.service.common.WebActivity;
import com.duobgo.ui.material.views.LayoutRipple;
import com.duobgo.ui.material.views.TextView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class StoreAdapter extends CommonAdapter<StoreItem>
{

	public StoreAdapter(Activity activity)
	{
		super(activity);
		// Replaces the inherited display options so that product images in this adapter are drawn
		// rounded.
		mOptions = DisplayImageOption.createRoundedOption();
	}

	class Holder
	{
		TextView serial;
		TextView title;
		ImageView icon;
		LayoutRipple layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final StoreItem item = getItem(position);
		Holder holder;

		if (convertView == null)
		{
			holder = new Holder();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.layout_store_list_item, parent, false);
			holder.serial = (TextView) convertView
					.findViewById(R.id.store_item_serial);
			holder.title = (TextView) convertView
					.findViewById(R.id.store_item_title);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.store_item_image);
			holder.layout = (LayoutRipple) convertView
					.findViewById(R.id.store_item_layout);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}

		holder.serial.setText(item.getSerialNum());
		holder.title.setText(item.getTitle());
		// Set on every bind because it captures this cell's item; the login check runs at tap
		// time, so signing in later takes effect without rebinding.
		holder.layout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (!Session.getInstance().isLogined())
				{
					Intent intent = new Intent(mActivity, LoginActivity.class);
					mActivity.startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(mActivity, WebActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("web_title", item.getTitle());
					bundle.putString("web_url", item.getDetailUrl());
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
				}
			}
		});
		// The image address is the item's path followed directly by its file name, for example
		// "img/" and "p1.png" giving "img/p1.png"; no separator is inserted.
		ImageLoader.getInstance().displayImage(item.getIconUrl()+item.getIconName(), holder.icon, mOptions);

		return convertView;
	}
}
