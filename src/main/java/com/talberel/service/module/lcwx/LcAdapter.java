/*
 * Binds each LcItem to a row of the maintenance list layout and routes taps by the item's status.
 * Draft items open LcNewActivity for result with FragmentLc.REQUEST_CODE_MODIFY; every other item
 * opens LcDetailActivity. Draft rows also get a long-press menu that either deletes the record and
 * its products through DataHelper or opens the same edit screen. Row views are reused through a
 * ViewHolder stored as the view tag, so each bind resets the text, image, color and both listeners
 * for the current item.
 */
package com.talberel.service.module.lcwx;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talberel.service.R;
import com.talberel.service.common.CommonAdapter;
import com.talberel.service.db.DataHelper;
import com.duobgo.ui.dialogs.GravityEnum;
import com.duobgo.ui.dialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LcAdapter extends CommonAdapter<LcItem> {

    /**
     * Uses the fragment's current activity as the context for inflation, color lookup and launched
     * screens, so create it while the fragment is attached.
     */
    public LcAdapter(FragmentLc fragment) {
        super(fragment.getActivity());
    }
    public LcAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final LcItem item = getItem(position);
        // The first use of a row inflates the layout and caches its five child views in a
        // ViewHolder tag; recycled rows skip findViewById and read the tag back.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_maintain_list_item, parent, false);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.maintian_item_icon);
            viewHolder.info = (TextView) convertView.findViewById(R.id.maintian_item_info);
            viewHolder.title = (TextView) convertView.findViewById(R.id.maintian_item_order);
            viewHolder.status = (TextView) convertView.findViewById(R.id.maintian_item_status);
            viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.maintian_item_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(item.getFlowNum());
        // mOptions comes from CommonAdapter; ImageLoader loads the URL into the reused ImageView,
        // replacing whatever the previous item showed.
        ImageLoader.getInstance().displayImage(item.getIconUrl(), viewHolder.icon, mOptions);
        viewHolder.status.setText(item.getStatusDesID());
        // getColorID yields a color resource id, which is resolved to an int color through the
        // activity's resources.
        viewHolder.status.setTextColor(mActivity.getResources().getColor(item.getColorID()));
        viewHolder.info.setText(item.getCurrentHandlerTime());
        // item and position are final captures taken at bind time, so each listener acts on the
        // item this row showed when it was bound.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A draft is still editable and goes to LcNewActivity for result under
                // "maintian_detail_data"; any other status goes to the detail screen under that
                // activity's own extra key.
                if (item.getStatus() == LcItem.FLAG_STATUS_DRAFT) {
                   Intent intent = new Intent(mActivity,LcNewActivity.class);
                   intent.putExtra("maintian_detail_data", item);
                   mActivity.startActivityForResult(intent, FragmentLc.REQUEST_CODE_MODIFY);
                } else {
                    Intent intent = new Intent(mActivity, LcDetailActivity.class);
                    intent.putExtra(LcDetailActivity.MAINTAIN_DETAIL_DATA, item);
                    mActivity.startActivity(intent);
                }
            }
        });
        if (item.getStatus() == LcItem.FLAG_STATUS_DRAFT) {
            // Returning true from onLongClick consumes the press, so the ordinary click listener
            // does not also fire.
            viewHolder.layout.setOnLongClickListener(new View.OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                    new MaterialDialog.Builder(mActivity).items(R.array.context_menu)
                            .dividerColorRes(R.color.diver_backgroud_normal)
                            .itemsGravity(GravityEnum.CENTER)
                                    .itemsCallback(new MaterialDialog.ListCallback() {

                                        @Override
                                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                            // Index 0 of R.array.context_menu deletes: the LcItem
                                            // row and its product rows are removed from the local
                                            // database, then the item leaves the adapter and the
                                            // list redraws. Index 1 opens the draft for editing
                                            // exactly as a tap does. Any other index only
                                            // dismisses the dialog.
                                            if (which == 0) {
                                                DataHelper.getInstance(mActivity).deleteLc(item);
                                                DataHelper.getInstance(mActivity).deleteLcProduct(item);
                                                remove(position);
                                                notifyDataSetChanged();
                                            } else if (which == 1) {
                                                Intent intent = new Intent(mActivity,LcNewActivity.class);
                                                intent.putExtra("maintian_detail_data", item);
                                                mActivity.startActivityForResult(intent, FragmentLc.REQUEST_CODE_MODIFY);
                                            }
                                            dialog.dismiss();
                                        }
                                        
                                    }).show();
                    return true;
                }
            });
        } else {
            // recycled rows must not keep the long-click menu of a previous draft item
            viewHolder.layout.setOnLongClickListener(null);
        }
        return convertView;
    }

    /**
     * Holds the row's child views so getView looks them up once per inflated row.
     */
    class ViewHolder {
        TextView title;
        TextView status;
        TextView info;
        ImageView icon;
        RelativeLayout layout;
    }

}
