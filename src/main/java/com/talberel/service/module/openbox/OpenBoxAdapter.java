/*
 * Shows open-box records as list rows and routes taps on them. A draft row opens the editing
 * screen for a result, and any other row opens the read-only detail screen. Only draft rows get a
 * long-press menu, which can delete or edit the record. Each row's child views are found once and
 * cached in a ViewHolder kept as the view tag, so recycled rows are rebound rather than inflated
 * again. Deleting from the menu removes the record and its products through DataHelper before
 * dropping the row from the adapter's own list.
 */
package com.talberel.service.module.openbox;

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

public class OpenBoxAdapter extends CommonAdapter<OpenBoxItem> {
	public OpenBoxAdapter(Activity activity) {
		super(activity);
	}

	/**
	 * Only the fragment's activity is kept, so this must be called once the fragment is attached;
	 * before that getActivity() returns null.
	 */
	public OpenBoxAdapter(FragmentOpenBox fragmentOpenBox) {
		super(fragmentOpenBox.getActivity());
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder holder;
		// The item is final so the listeners created below stay bound to this row's record, not to
		// whatever a recycled row shows later.
		final OpenBoxItem item = getItem(position);
		// A new row is inflated and its children looked up once; a recycled row takes its holder
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.layout_openbox_list_item, parent, false);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.openbox_item_icon);
			holder.info = (TextView) convertView
					.findViewById(R.id.openbox_item_info);
			holder.title = (TextView) convertView
					.findViewById(R.id.openbox_item_order);
			holder.status = (TextView) convertView
					.findViewById(R.id.openbox_item_status);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.openbox_item_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(item.getFlowNum());
		// Both the status text and its colour come from resource IDs held by the item.
		holder.status.setText(item.getStatusDesID());
		holder.status.setTextColor(mActivity.getResources().getColor(
				item.getColorID()));
		holder.info.setText(item.getCurrentHandlerTime());
		// The click listener is replaced on every bind, so a recycled row never opens the record
		// it showed before.
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Drafts start the edit screen for a result under REQUEST_CODE_MODIFY. In both
				// branches the item travels as an extra under "openbox_detail_data", the key the
				// detail screen reads.
				if (item.getStatus() == OpenBoxItem.FLAG_STATUS_DRAFT) {
					Intent intent = new Intent(mActivity,
							OpenBoxNewActivity.class);
					intent.putExtra("openbox_detail_data", item);
					mActivity.startActivityForResult(intent, FragmentOpenBox.REQUEST_CODE_MODIFY);
				} else {
					Intent intent = new Intent(mActivity,
							OpenBoxDetailActivity.class);
					intent.putExtra("openbox_detail_data", item);
					mActivity.startActivity(intent);
				}
			}
		});
		if (item.getStatus() == OpenBoxItem.FLAG_STATUS_DRAFT)
			holder.layout
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View view) {
							// Menu entries come from R.array.context_menu, and the callback acts
							// only on indices 0 and 1: index 0 deletes, index 1 edits like a
							// normal tap on a draft.
							new MaterialDialog.Builder(mActivity)
									.items(R.array.context_menu)
									.dividerColorRes(
											R.color.diver_backgroud_normal)
									.itemsGravity(GravityEnum.CENTER)
									.itemsCallback(
											new MaterialDialog.ListCallback() {

												@Override
												public void onSelection(
														MaterialDialog dialog,
														View itemView,
														int which,
														CharSequence text) {
													if (which == 0) {
														// The record and its product rows are removed from
														// local storage first; the row then leaves the list
														// and notifyDataSetChanged redraws it.
														DataHelper
																.getInstance(
																		mActivity)
																.deleteOpenBox(
																		item);
														DataHelper
																.getInstance(
																		mActivity)
																.deleteOpenBoxProduct(
																		item);
														// This is the position captured when the row was
														// bound.
														remove(position);
														notifyDataSetChanged();
													} else if (which == 1) {
														Intent intent = new Intent(
																mActivity,
																OpenBoxNewActivity.class);
														intent.putExtra(
																"openbox_detail_data",
																item);
														mActivity
																.startActivityForResult(
																		intent,
																		FragmentOpenBox.REQUEST_CODE_MODIFY);

													}

													// The dialog closes after every choice, including
													// indices other than 0 and 1.
													dialog.dismiss();
												}
											}).show();

							// Returning true consumes the long press, so the ordinary click
							// listener does not also fire.
							return true;
						}
					});
		else
			// a recycled row must not keep the menu of a previous draft item
			holder.layout.setOnLongClickListener(null);
		// The icon loads asynchronously with the shared mOptions from CommonAdapter.
		ImageLoader.getInstance().displayImage(item.getIconUrl(), holder.icon,
				mOptions);
		return convertView;
	}

	/**
	 * Caches one row's child views so getView skips findViewById on rebinds.
	 */
	class ViewHolder {
		ImageView icon;
		TextView info;
		TextView title;
		TextView status;
		RelativeLayout layout;
	}
}
