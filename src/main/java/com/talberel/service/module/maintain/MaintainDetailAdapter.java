/*
 * Renders the status timeline of a maintenance order, one row per StatusInfo. A step with no
 * submit time is drawn as not yet reached: gray line and check mark, hidden time and info, and no
 * click action. A reached step is drawn blue with its time and info, and tapping it opens
 * StatusDetailActivity with the name, time and content in a bundle under "data_bundle". The step
 * name is set in both cases, and recycled rows get every view reset by whichever branch runs.
 */
package com.talberel.service.module.maintain;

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

public class MaintainDetailAdapter extends CommonAdapter<MaintainItem.StatusInfo> {

	public MaintainDetailAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		final MaintainItem.StatusInfo item = getItem(position);
		ViewHolder mViewHolder = null;
		// A new row inflates the layout and stores its views in the tag; a recycled row reuses
		// them, so both branches below must set every view they touch.
		if (v == null) {
			mViewHolder = new ViewHolder();
			v = LayoutInflater.from(mActivity).inflate(R.layout.status_item, parent, false);
			mViewHolder.imageview = (ImageView) v.findViewById(R.id.status_item_image);
			mViewHolder.imageviewPoint = (ImageView) v.findViewById(R.id.status_item_image_point);
			mViewHolder.timeText = (TextView) v.findViewById(R.id.status_item_time);
			mViewHolder.status = (TextView) v.findViewById(R.id.status_item_status);
			mViewHolder.contentBg = (LinearLayout) v.findViewById(R.id.status_item_conetnt);
			mViewHolder.infoText = (TextView) v.findViewById(R.id.status_item_info);
			v.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) v.getTag();
		}
		// TextUtils.isEmpty treats a null and an empty submit time alike, so both mark a step that
		// has not been reached yet.
		if (TextUtils.isEmpty(item.getSubmitTime())) {
			// INVISIBLE rather than GONE keeps the row's height, so reached and unreached steps
			// line up in the timeline.
			mViewHolder.infoText.setVisibility(View.INVISIBLE);
			mViewHolder.timeText.setVisibility(View.INVISIBLE);
			// Passing a color resource to setImageResource fills the line segment with that color.
			mViewHolder.imageview.setImageResource(R.color.status_line_normal);
			mViewHolder.imageviewPoint.setImageResource(R.drawable.check_icon_gray);
			mViewHolder.status.setTextColor(mActivity.getResources().getColor(R.color.status_line_normal));
			mViewHolder.contentBg.setBackgroundResource(R.drawable.button_shape_gray_bg);
			// recycled rows must not keep the click handler of a previous reached status
			mViewHolder.contentBg.setOnClickListener(null);

		} else {
			mViewHolder.imageview.setImageResource(R.color.status_line_select);
			mViewHolder.imageviewPoint.setImageResource(R.drawable.check_icon_blue);
			mViewHolder.infoText.setVisibility(View.VISIBLE);
			mViewHolder.timeText.setVisibility(View.VISIBLE);
			mViewHolder.status.setTextColor(mActivity.getResources().getColor(R.color.context_text_color));
			mViewHolder.contentBg.setBackgroundResource(R.drawable.button_shape_bg);
			mViewHolder.timeText.setText(item.getSubmitTime());
			mViewHolder.infoText.setText(item.getInfo());
			// The captured item belongs to this bind, so the listener is replaced each time a
			// reached row is bound.
			mViewHolder.contentBg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity,StatusDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("data_status", item.getStatusName());
					bundle.putString("data_time", item.getSubmitTime());
					bundle.putString("data_content", item.getInfo());
					intent.putExtra("data_bundle", bundle);
					mActivity.startActivity(intent);
				}
			});
		}
		// The step name is shown whether or not the step has been reached.
		mViewHolder.status.setText(item.getStatusName());
		return v;
	}

	class ViewHolder {
		LinearLayout contentBg;
		ImageView imageview;
		ImageView imageviewPoint;
		TextView status;
		TextView timeText;
		TextView infoText;
	}

}
