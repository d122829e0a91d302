/*
 * Draws an open-box record's status history as a timeline, one row per StatusInfo. An entry with
 * no submit time is drawn as pending: grey line and check, hidden time and info, and no click
 * action. An entry with a time is drawn as reached in the selected colours, and tapping it opens
 * StatusDetailActivity with its status, time and info in a bundle. Row views are cached in a
 * ViewHolder kept as the view tag.
 */
package com.talberel.service.module.openbox;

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

public class OpenBoxDetailAdapter extends
		CommonAdapter<OpenBoxItem.StatusInfo> {
	public OpenBoxDetailAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OpenBoxItem.StatusInfo item = getItem(position);
		ViewHolder holder;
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
		// A null or empty submit time is the pending test, since TextUtils.isEmpty treats null as
		// empty.
		if (TextUtils.isEmpty(item.getSubmitTime())) {
			holder.infoText.setVisibility(View.INVISIBLE);
			holder.timeText.setVisibility(View.INVISIBLE);
			// The timeline segment is a plain colour resource set as the image.
			holder.imageview.setImageResource(R.color.status_line_normal);
			holder.imageviewPoint.setImageResource(R.drawable.check_icon_gray);
			holder.status.setTextColor(mActivity.getResources().getColor(
					R.color.status_line_normal));
			holder.contentBg
					.setBackgroundResource(R.drawable.button_shape_gray_bg);
			// Clearing the listener stops a row recycled from a reached entry from staying
			// clickable.
			holder.contentBg.setOnClickListener(null);
		} else {
			holder.imageview.setImageResource(R.color.status_line_select);
			holder.imageviewPoint.setImageResource(R.drawable.check_icon_blue);
			holder.infoText.setVisibility(View.VISIBLE);
			holder.timeText.setVisibility(View.VISIBLE);
			holder.status.setTextColor(mActivity.getResources().getColor(
					R.color.context_text_color));
			holder.contentBg.setBackgroundResource(R.drawable.button_shape_bg);
			holder.timeText.setText(item.getSubmitTime());
			holder.infoText.setText(item.getInfo());
			holder.contentBg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity,
							StatusDetailActivity.class);
					Bundle bundle = new Bundle();
					// The detail screen's status text is resolved from the item's resource ID,
					// while the row itself shows the server-provided name.
					bundle.putString("data_status",
							mActivity.getString(item.getStatusDesID()));
					bundle.putString("data_time", item.getSubmitTime());
					bundle.putString("data_content", item.getInfo());
					intent.putExtra("data_bundle", bundle);
					mActivity.startActivity(intent);
				}
			});
		}
		// The name is set in both branches, so recycled rows never keep a stale label.
		holder.status.setText(item.getStatusName());
		return convertView;
	}

	/**
	 * Holds one timeline row's child views so rebinding skips the lookups.
	 */
	class ViewHolder {
		ImageView imageview;
		ImageView imageviewPoint;
		TextView timeText;
		TextView status;
		TextView infoText;
		LinearLayout contentBg;
	}
}
