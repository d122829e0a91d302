/*
 * Renders the status timeline of an LcItem, one row per StatusInfo. A step with no submit time is
 * drawn as pending: gray line, point, text and background, with the time and info hidden and no
 * click. A step with a time is drawn as done, in blue, with its time and info shown. Tapping a
 * done step opens StatusDetailActivity with the step's name, time and text in a bundle. Rows are
 * recycled through a ViewHolder tag, so both branches set every visibility, color, background and
 * listener.
 */
package com.talberel.service.module.lcwx;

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

public class LcDetailAdapter extends CommonAdapter<LcItem.StatusInfo> {

    public LcDetailAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final LcItem.StatusInfo item = getItem(position);
        // The first use of a row inflates status_item and caches its six child views in the tag;
        // recycled rows read the tag back.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.status_item, parent, false);
            viewHolder.imageview = (ImageView) convertView.findViewById(R.id.status_item_image);
            viewHolder.imageviewPoint = (ImageView) convertView.findViewById(R.id.status_item_image_point);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.status_item_time);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status_item_status);
            viewHolder.contentBg = (LinearLayout) convertView.findViewById(R.id.status_item_conetnt);
            viewHolder.infoText = (TextView) convertView.findViewById(R.id.status_item_info);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // TextUtils.isEmpty treats both null and "" as empty, so either one marks the step as
        // pending.
        if (TextUtils.isEmpty(item.getSubmitTime())) {
            viewHolder.infoText.setVisibility(View.INVISIBLE);
            viewHolder.timeText.setVisibility(View.INVISIBLE);
            // setImageResource with a color resource fills the timeline segment with that color.
            viewHolder.imageview.setImageResource(R.color.status_line_normal);
            viewHolder.imageviewPoint.setImageResource(R.drawable.check_icon_gray);
            viewHolder.status.setTextColor(mActivity.getResources().getColor(R.color.status_line_normal));
            viewHolder.contentBg.setBackgroundResource(R.drawable.button_shape_gray_bg);
            // recycled rows must not keep the click handler of a previous item
            viewHolder.contentBg.setOnClickListener(null);
        } else {
            viewHolder.imageview.setImageResource(R.color.status_line_select);
            viewHolder.imageviewPoint.setImageResource(R.drawable.check_icon_blue);
            viewHolder.infoText.setVisibility(View.VISIBLE);
            viewHolder.timeText.setVisibility(View.VISIBLE);
            viewHolder.status.setTextColor(mActivity.getResources().getColor(R.color.context_text_color));
            viewHolder.contentBg.setBackgroundResource(R.drawable.button_shape_bg);
            viewHolder.timeText.setText(item.getSubmitTime());
            viewHolder.infoText.setText(item.getInfo());
            viewHolder.contentBg.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The three strings travel in a Bundle stored under "data_bundle" rather than
                    // as separate extras, so the detail screen must read them from that bundle.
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
        // The status name is shown in both states; only its color differs.
        viewHolder.status.setText(item.getStatusName());
        return convertView;
    }

    class ViewHolder {
        LinearLayout contentBg;
        ImageView imageview;
        ImageView imageviewPoint;
        TextView timeText;
        TextView status;
        TextView infoText;
    }

}
