/*
 * Binds each MaintainItem in the list to a reusable row showing its flow number, icon, status text
 * in the item's own color and current handler time. A tap opens the edit screen for a draft (for a
 * result, with FragmentMaintain.REQUEST_CODE_MODIFY) and the read-only detail screen for any other
 * status. A long press on a draft offers a menu that either deletes the item from the local
 * database and from this adapter, or opens it for editing. Rows are recycled through a ViewHolder
 * kept in the view tag, so every bind must set or clear both listeners.
 */
package com.talberel.service.module.maintain;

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

public class MaintainAdapter extends CommonAdapter<MaintainItem> {

	public MaintainAdapter(Activity activity) {
		super(activity);
	}

	/**
	 * Uses the fragment's host activity, so it must be built while the fragment is attached;
	 * getActivity() returns null otherwise.
	 */
	public MaintainAdapter(FragmentMaintain fragmentMaintain) {
		super(fragmentMaintain.getActivity());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MaintainItem item = getItem(position);
		// A new row inflates the layout and caches its child views in the tag; a recycled row
		// reads them back, so the views are looked up once per row.
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_maintain_list_item, parent, false);
			mViewHolder.icon = (ImageView) convertView.findViewById(R.id.maintian_item_icon);
			mViewHolder.info = (TextView) convertView.findViewById(R.id.maintian_item_info);
			mViewHolder.title = (TextView) convertView.findViewById(R.id.maintian_item_order);
			mViewHolder.status = (TextView) convertView.findViewById(R.id.maintian_item_status);
			mViewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.maintian_item_layout);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		mViewHolder.title.setText(item.getFlowNum());
		// The display options come from the inherited adapter state, so every row shares the same
		// placeholder and caching settings.
		ImageLoader.getInstance().displayImage(item.getIconUrl(), mViewHolder.icon, mOptions);
		mViewHolder.status.setText(item.getStatusDesID());
		// getColorID returns a color resource id, which must be resolved to an ARGB value before
		// it is set as the text color.
		mViewHolder.status.setTextColor(mActivity.getResources().getColor(item.getColorID()));
		mViewHolder.info.setText(item.getCurrentHandlerTime());
		// The listener is replaced on every bind because the captured item changes when a row is
		// recycled for another position.
		mViewHolder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (item.getStatus() == MaintainItem.FLAG_STATUS_DRAFT) {
					Intent intent = new Intent(mActivity, MaintainNewActivity.class);
					intent.putExtra("maintian_detail_data", item);
					// Starting for a result lets the host react with REQUEST_CODE_MODIFY when the
					// edited draft comes back.
					mActivity.startActivityForResult(intent, FragmentMaintain.REQUEST_CODE_MODIFY);
				} else {
					Intent intent = new Intent(mActivity, MaintainDetailActivity.class);
					intent.putExtra(MaintainDetailActivity.MAINTAIN_DETAIL_DATA, item);
					mActivity.startActivity(intent);
				}
			}
		});
		if (item.getStatus() == MaintainItem.FLAG_STATUS_DRAFT) {
			mViewHolder.layout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					new MaterialDialog.Builder(mActivity).items(R.array.context_menu)
							.dividerColorRes(R.color.diver_backgroud_normal).itemsGravity(GravityEnum.CENTER)
							.itemsCallback(new MaterialDialog.ListCallback() {

								@Override
								public void onSelection(MaterialDialog dialog, View itemView, int which,
										CharSequence text) {
									// The index follows the entry order of R.array.context_menu:
									// entry 0 deletes, entry 1 edits, and any other index only
									// closes the dialog.
									if (which == 0) {
										// The draft row and its product rows are both removed from
										// the database before the in-memory row is dropped, so a
										// later reload cannot bring it back.
										DataHelper.getInstance(mActivity).deleteMaintain(item);
										DataHelper.getInstance(mActivity).deleteMaintainProduct(item);
										// The position is the one captured when this row was
										// bound, so it is only valid while the list has not
										// changed since then.
										remove(position);
										notifyDataSetChanged();
									} else if (which == 1) {
										Intent intent = new Intent(mActivity, MaintainNewActivity.class);
										intent.putExtra("maintian_detail_data", item);
										mActivity.startActivityForResult(intent, FragmentMaintain.REQUEST_CODE_MODIFY);
									}
									dialog.dismiss();
								}

							}).show();
					// Returning true consumes the long press, so the row's normal click does not
					// also fire.
					return true;
				}
			});
		} else {
			// recycled rows must not keep the long-click menu of a previous draft item
			mViewHolder.layout.setOnLongClickListener(null);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView title;
		TextView status;
		TextView info;
		RelativeLayout layout;
	}

}
