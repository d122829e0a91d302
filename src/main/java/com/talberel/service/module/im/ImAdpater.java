/*
 * Renders each ImItem as a row with account, star rating, wait count and head image, reusing
 * inflated rows through a ViewHolder kept in the view's tag. Row clicks are forwarded to the
 * hosting ImActivity by position.
 */
package com.talberel.service.module.im;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talberel.service.R;
import com.talberel.service.common.CommonAdapter;
import com.talberel.service.common.DisplayImageOption;
import com.duobgo.ui.material.views.LayoutRipple;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImAdpater extends CommonAdapter<ImItem> {

    public ImAdpater(Activity activity) {
        super(activity);
        // The same customer-service head drawable is passed for both image options.
        mOptions = DisplayImageOption.createDefaultOption(R.drawable.ic_customer_service_head,
                R.drawable.ic_customer_service_head);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ImItem item = getItem(position);

        ViewHolder h;
        // A new row is inflated and its child views looked up once; recycled rows reuse the holder
        // from their tag.
        if (convertView == null) {
            h = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_im_list_item, parent, false);

            h.icon = (ImageView) convertView.findViewById(R.id.im_item_icon);
            h.info = (TextView) convertView.findViewById(R.id.im_item_wait_num);
            h.title = (TextView) convertView.findViewById(R.id.im_item_service_id);
            h.rank = (RatingBar) convertView.findViewById(R.id.im_item_service_rank);
            h.layout = (LayoutRipple) convertView.findViewById(R.id.im_item_layout);

            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }
        h.title.setText(item.getAccount());
        h.rank.setRating(item.getServiceRank());
        // A wait count of 0 is written back to the item as 1, so the row shows 1 and later reads
        // of that item also get 1.
        if (item.getWaitUserNum() == 0) {
            item.setWaitUserNum(1);
        }
        h.info.setText(String.format(
                mActivity.getResources().getString(R.string.im_txt_wait),
                item.getWaitUserNum()));
        // The listener is set on every bind so a recycled row reports its current position; the
        // cast requires the adapter to be hosted by ImActivity.
        h.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImActivity) mActivity).onItemClick(position);
            }
        });
        // The image URL is basePath followed by the icon path, the same URL onItemClick gives the
        // conversation.
        ImageLoader.getInstance()
                .displayImage(item.getBasePath() + item.getServiceIcon(),
                        h.icon, mOptions);
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView info;
        TextView title;
        RatingBar rank;
        LayoutRipple layout;
    }
}
