/*
 * Binds query items to list rows and opens the detail screen for a tapped row. Row views are
 * reused through a holder kept in the view tag. Each bind fills the register number, creation
 * time, series number, icon and a coloured status from the SearchItem. A tap puts that item into
 * an Intent for SearchDetailAcitivty.
 */
package com.talberel.service.module;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talberel.service.R;
import com.talberel.service.common.CommonAdapter;
import com.duobgo.ui.material.views.LayoutRipple;
import com.nostra13.universalimageloader.core.ImageLoader;

//单号查询列表adapter
public class SearchListAdapter extends CommonAdapter<SearchItem>{

    /**
     * Unlike StaggeredListAdapter, this constructor does not replace mOptions, so icons load with
     * the options CommonAdapter provides.
     */
    public SearchListAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SearchItem item = getItem(position);
        ViewHolder holder;
        // Children are inflated and looked up only when no recycled view exists; a recycled view
        // carries its holder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing parent with attachToRoot false gives the row layout params from the parent
            // without adding the row to it.
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_search_list_item, parent, false);
            holder.layout = (LayoutRipple) convertView.findViewById(R.id.search_item_layout);
            holder.title = (TextView) convertView.findViewById(R.id.search_item_title);
            holder.time = (TextView) convertView.findViewById(R.id.search_item_time);
            holder.content = (TextView) convertView.findViewById(R.id.search_item_seriesnum);
            holder.status = (TextView) convertView.findViewById(R.id.search_item_status);
            holder.icon = (ImageView) convertView.findViewById(R.id.search_item_icon);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The title shows the register number, while the content field shows the series number.
        holder.title.setText(item.getRegisterNumber());
        holder.time.setText(item.getCrateTime());
        holder.content.setText(item.getSeriesNumber());
        ImageLoader.getInstance().displayImage(item.getIcon(), holder.icon, mOptions);
        // The status text and colour are resource ids from the item; the colour id is resolved
        // through the activity's resources.
        holder.status.setText(item.getStatusRes());
        holder.status.setTextColor(mActivity.getResources().getColor(item.getStatusColor()));
        // The listener is replaced on every bind, so a recycled row opens the item now at its
        // position, not the one it first showed.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity ,SearchDetailAcitivty.class);
                // Passing the item through putExtra requires SearchItem to be Serializable or
                // Parcelable; the detail screen reads it back under this key.
                intent.putExtra("SearchDetail_data", item);
                mActivity.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder{
        LayoutRipple layout;
        TextView title;
        TextView time;
        TextView content;
        TextView status;
        ImageView icon;
    }
}
