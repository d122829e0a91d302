/*
 * Binds each DoorItem into a list row showing its flow number, a colored status label, the current
 * handler time and an icon loaded through ImageLoader. Rows reuse recycled views through a
 * ViewHolder kept as the view's tag. Tapping a row opens DoorDetailActivity with the item passed
 * as a serializable extra.
 */
package com.talberel.service.module.door;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talberel.service.R;
import com.talberel.service.common.CommonAdapter;
import com.talberel.service.common.DisplayImageOption;
import com.duobgo.ui.material.views.LayoutRipple;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DoorAdapter extends CommonAdapter<DoorItem> {

	public DoorAdapter(Activity context) {
		super(context);
		// Image options are built once here and reused for every row's icon load in getView.
		mOptions = DisplayImageOption.createDefaultOption(
				R.drawable.bg_card_green, R.drawable.bg_card_green);
	}

	class ViewHolder {
		TextView title;
		TextView status;
		TextView info;
		LayoutRipple layout;
		ImageView icon;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DoorItem item = getItem(position);
		ViewHolder holder = null;
		// Only a fresh inflate does the findViewById lookups; a recycled view hands back the
		// holder cached in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.layout_door_list_item, parent, false);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.door_item_icon);
			holder.info = (TextView) convertView
					.findViewById(R.id.door_item_info);
			holder.title = (TextView) convertView
					.findViewById(R.id.door_item_id);
			holder.status = (TextView) convertView
					.findViewById(R.id.door_item_status);
			holder.layout = (LayoutRipple) convertView
					.findViewById(R.id.door_item_layout);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(item.getFlowNum());
		holder.status.setText(item.getStatusDesID());
		holder.status.setTextColor(mActivity.getResources().getColor(
				item.getColorID()));
		holder.info.setText(item.getCurrentHandlerTime());
		// The listener is replaced on every bind, so a recycled row never keeps the click target
		// of the item it showed before. It reads getItem(position) again at click time rather than
		// using the item bound here.
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DoorItem item = getItem(position);
				Intent intent = new Intent(mActivity, DoorDetailActivity.class);
				intent.putExtra(DoorDetailActivity.DOOR_DETAIL_DATA, item);
				mActivity.startActivity(intent);
			}
		});

		ImageLoader.getInstance().displayImage(item.getIconUrl(), holder.icon,mOptions);

		return convertView;
	}
}
