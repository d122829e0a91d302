/*
 * Renders a door item's status history as a timeline, one row per StatusInfo. A row whose submit
 * time is null or empty is drawn as not yet reached: gray line and check icon, time and info
 * hidden, a gray background and no click. A row with a time is drawn as reached in blue and shows
 * time and info. Tapping it opens StatusDetailActivity with the name, time and content in a
 * bundle.
 */
package com.talberel.service.module.door;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talberel.service.R;
import com.talberel.service.common.CommonAdapter;
import com.talberel.service.module.StatusDetailActivity;

public class DoorDetailAdapter extends CommonAdapter<DoorItem.StatusInfo> {

	public DoorDetailAdapter(Activity context) {
		super(context);
	}

	class ViewHolder {
		ImageView imageview;
		TextView timeText;
		TextView status;
		TextView infoText;
		LinearLayout contentBg;
		ImageView imageviewPoint;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DoorItem.StatusInfo item = getItem(position);
		ViewHolder holder = null;
		// Views are found once per inflate; recycled rows return the holder from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.status_item, parent, false);
			holder.imageview = (ImageView) convertView
					.findViewById(R.id.status_item_image);
			holder.imageviewPoint = (ImageView) convertView
					.findViewById(R.id.status_item_image_point);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.status_item_time);
			holder.status = (TextView) convertView
					.findViewById(R.id.status_item_status);

			holder.contentBg = (LinearLayout) convertView
					.findViewById(R.id.status_item_conetnt);
			holder.infoText = (TextView) convertView
					.findViewById(R.id.status_item_info);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// TextUtils.isEmpty treats null and "" alike, so an entry whose createTime failed to parse
		// lands here.
		if (TextUtils.isEmpty(item.getSubmitTime())) {
			// INVISIBLE rather than GONE keeps the space these views take, so the row keeps its
			// layout.
			holder.infoText.setVisibility(View.INVISIBLE);
			holder.timeText.setVisibility(View.INVISIBLE);
			holder.imageview.setImageResource(R.color.status_line_normal);
			holder.imageviewPoint.setImageResource(R.drawable.check_icon_gray);
			holder.status.setTextColor(mActivity.getResources().getColor(
					R.color.status_line_normal));
			holder.contentBg
					.setBackgroundResource(R.drawable.button_shape_gray_bg);
			// Clears any listener left from a reached row this view showed before it was recycled.
			holder.contentBg.setOnClickListener(null);
		} else {
			holder.imageview.setImageResource(R.color.status_line_select);
			holder.imageviewPoint.setImageResource(R.drawable.check_icon_blue);
			holder.infoText.setVisibility(View.VISIBLE);
			holder.timeText.setVisibility(View.VISIBLE);
			holder.timeText.setText(item.getSubmitTime());
			holder.infoText.setText(item.getInfo());
			holder.status
					.setTextColor(mActivity.getResources().getColor(
							R.color.context_text_color));
			holder.contentBg.setBackgroundResource(R.drawable.button_shape_bg);
			// The listener captures this row's item directly, so it opens the entry bound here.
			holder.contentBg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(mActivity,
							StatusDetailActivity.class);
					Bundle b = new Bundle();
					b.putString("data_status", item.getStatusName());
					b.putString("data_time", item.getSubmitTime());
					b.putString("data_content", item.getInfo());
					intent.putExtra("data_bundle", b);
					mActivity.startActivity(intent);
				}
			});
		}

		// Set in both branches, since each state shows the status name and only its color differs.
		holder.status.setText(item.getStatusName());
		return convertView;
	}
}
