/*
 * Binds order rows to a recycled list item layout and opens an order's detail page in WebActivity
 * when its row is tapped. Each row caches its child views in a Holder stored as the view's tag, so
 * findViewById runs only when a row is first inflated.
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
import com.talberel.service.common.CommonAdapter;
import com.talberel.service.common.WebActivity;
import com.duobgo.ui.material.views.LayoutRipple;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OrderAdapter extends CommonAdapter<OrderItem>
{

	public OrderAdapter(Activity context)
	{
		super(context);
	}

	@Override
	public long getItemId(int position)
	{
		// The position serves as the ID, so an ID stays tied to an order only while the list
		// contents are unchanged.
		return position;
	}

	/**
	 * Created once per inflated row and kept in the row's tag.
	 */
	class Holder
	{
		TextView id;
		ImageView icon;
		TextView price;
		TextView status;
		TextView name;
		TextView number;
		LayoutRipple layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final OrderItem item = getItem(position);
		Holder holder;
		if (convertView == null)
		{
			holder = new Holder();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.layout_store_product_list_item, parent, false);
			holder.layout = (LayoutRipple) convertView
					.findViewById(R.id.store_list_item_layout);
			holder.id = (TextView) convertView
					.findViewById(R.id.store_list_item_id);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.store_list_item_icon);
			holder.price = (TextView) convertView
					.findViewById(R.id.store_list_item_price);
			holder.name = (TextView) convertView
					.findViewById(R.id.store_list_item_name);
			holder.number = (TextView) convertView
					.findViewById(R.id.store_list_item_num);
			holder.status = (TextView) convertView
					.findViewById(R.id.store_list_item_status);
			convertView.setTag(holder);
		}
		else
		{
			// A recycled row already carries the Holder set in the inflation branch.
			holder = (Holder) convertView.getTag();
		}

		holder.id.setText(item.getOrderID());
		// The price string is shown as received, with a yuan sign in front; no formatting or
		// rounding is applied.
		holder.price.setText("￥" + item.getOrderPrice());
		holder.name.setText(item.getOrderName());
		holder.number.setText(item.getOrderNumber());
		holder.status.setText(item.getOrderStatusName());
		// getOrderStatusColor is used as a color resource ID and resolved through the activity's
		// resources.
		holder.status.setTextColor(mActivity.getResources().getColor(
				item.getOrderStatusColor()));
		ImageLoader.getInstance().displayImage(item.getOrderIcon(),
				holder.icon, mOptions);

		// The listener is replaced on every bind because it captures this position's item; a
		// recycled row would otherwise open the order it showed before.
		holder.layout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mActivity, WebActivity.class);
				Bundle bundle = new Bundle();
				// Uses the same extra keys as StoreAdapter uses when it opens a product page.
				bundle.putString("web_title", item.getOrderName());
				bundle.putString("web_url", item.getDetailUrl());
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			}
		});

		return convertView;
	}
}
