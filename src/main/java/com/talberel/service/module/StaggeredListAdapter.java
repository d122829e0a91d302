/*
 * Adapter for video rows that binds the title, time, size, update time and thumbnail of each
 * VedioItem. Row views are reused through a holder kept in the view tag. A tap opens the item's
 * web URL in WebActivity under a fixed video title. The constructor swaps the inherited image
 * options so thumbnails use the video placeholder.
 */
package com.talberel.service.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talberel.service.R;
import com.talberel.service.common.CommonAdapter;
import com.talberel.service.common.DisplayImageOption;
import com.talberel.service.common.WebActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

//视频列表adapter
public class StaggeredListAdapter extends CommonAdapter<VedioItem>{

	public StaggeredListAdapter(Activity activity) {
        super(activity);
        // Replaces the inherited mOptions, passing ic_video_default for both drawable arguments of
        // DisplayImageOption.
        mOptions = DisplayImageOption.createDefaultOption(R.drawable.ic_video_default,R.drawable.ic_video_default);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final VedioItem item = getItem(position);
        Holder holder;
        // Children are inflated and looked up only when no recycled view exists; a recycled view
        // already carries its holder.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_vedio_list_item, parent, false);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.vedio_item_layout);
            holder.title = (TextView) convertView.findViewById(R.id.vedio_item_title);
            holder.icon = (ImageView) convertView.findViewById(R.id.vedio_item_image);
            holder.time = (TextView) convertView.findViewById(R.id.vedio_item_time);
            holder.size = (TextView) convertView.findViewById(R.id.vedio_item_size);
            holder.updatime = (TextView) convertView.findViewById(R.id.vedio_item_uptime);
            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }
        holder.title.setText(item.getTitle());
        holder.time.setText(item.getTime());
        holder.size.setText(item.getSize());
        holder.updatime.setText(item.getUpdateTime());
        ImageLoader.getInstance().displayImage(item.getIconUrl(), holder.icon, mOptions);
        // The listener is rebound on every call, so a recycled row opens the URL of the item now
        // at its position.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent=new Intent(mActivity,WebActivity.class);
            	Bundle bundle=new Bundle();
            	// The page title is always the fixed video string, not the item's own title;
            	// WebActivity reads the web_title and web_url keys.
            	bundle.putString("web_title",mActivity.getString(R.string.home_txt_video));
            	bundle.putString("web_url",item.getWebUrl());
            	intent.putExtras(bundle);
            	mActivity.startActivity(intent);
            }
        });
        return convertView;
    }

    class Holder{
        LinearLayout layout;
        TextView title;
        TextView time;
        TextView size;
        TextView updatime;
        ImageView icon;
    }
}
