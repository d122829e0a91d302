/*
 * Renders an order's status history as a list, with one row per MaintainItem.StatusInfo. Each row
 * shows a line segment, a point icon and the status name, and once the step is reached also its
 * time and note. A row's views are looked up once when it is inflated, kept in a ViewHolder
 * through setTag, and taken back from the tag when the list reuses the row.
 */
package com.talberel.service.module.maintain;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talberel.service.R;
import com.talberel.service.common.CommonAdapter;

public class MaintianDetailAdapter extends CommonAdapter<MaintainItem.StatusInfo>
{

    public MaintianDetailAdapter(Activity activity)
    {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final MaintainItem.StatusInfo item = getItem(position);
        ViewHolder holder = null;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.status_item, parent, false);
            holder.imageview = (ImageView) convertView.findViewById(R.id.status_item_image);
            holder.imageviewPoint = (ImageView) convertView.findViewById(R.id.status_item_image_point);
            holder.timeText = (TextView) convertView.findViewById(R.id.status_item_time);
            holder.status = (TextView) convertView.findViewById(R.id.status_item_status);
            holder.contentBg = (LinearLayout) convertView.findViewById(R.id.status_item_conetnt);
            holder.infoText = (TextView) convertView.findViewById(R.id.status_item_info);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) (convertView.getTag());
        }
        
        // A null submit time means the step is not reached: gray point, normal line, and time and
        // note hidden. Both branches set visibility and images because a recycled row keeps the
        // previous row's state.
        if (item.getSubmitTime() == null)
        {
            holder.infoText.setVisibility(View.INVISIBLE);
            holder.timeText.setVisibility(View.INVISIBLE);
            holder.imageview.setImageResource(R.color.status_line_normal);
            holder.imageviewPoint.setImageResource(R.drawable.check_icon_gray);
        }
        else
        {
            holder.imageview.setImageResource(R.color.status_line_select);
            holder.imageviewPoint.setImageResource(R.drawable.check_icon_blue);
            holder.infoText.setVisibility(View.VISIBLE);
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(item.getSubmitTime());
            holder.infoText.setText(item.getInfo());
        }
        // The status name shows for reached and unreached steps alike.
        holder.status.setText(item.getStatusName());
        return convertView;
    }
    
    /**
     * Caches one inflated row's views so getView skips the lookups on reuse.
     */
    class ViewHolder
    {
        TextView status;
        TextView timeText;
        TextView infoText;
        ImageView imageview;
        ImageView imageviewPoint;
        LinearLayout contentBg;
    }

}
