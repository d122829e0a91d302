/*
 * Binds each AdviceItem to a list row, reusing recycled rows through a ViewHolder kept in the
 * row's tag. Tapping a row opens AdviceDetailActivity with that row's item in the intent.
 */
package com.talberel.service.module;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talberel.service.R;
import com.talberel.service.common.CommonAdapter;
import com.duobgo.ui.material.views.LayoutRipple;

public class AdviceListAdapter extends CommonAdapter<AdviceItem>{

	public AdviceListAdapter(Activity activity) {
		super(activity);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AdviceItem item = getItem(position);
		ViewHolder holder = null;
		// Inflates and looks up child views only for a new row. A recycled row gets its holder
		// back from the tag and skips findViewById.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_advice_list_item, parent, false);
			holder.layout = (LayoutRipple) convertView.findViewById(R.id.address_layout);
			holder.title = (TextView) convertView.findViewById(R.id.advice_title);
			holder.time  = (TextView) convertView.findViewById(R.id.advice_time);
			holder.content = (TextView) convertView.findViewById(R.id.advice_content);
			holder.status = (TextView) convertView.findViewById(R.id.advice_status);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(item.getTitle());
		holder.time.setText(item.getTime());
		holder.content.setText(item.getContent());
		holder.status.setText(item.getStatusRes());
		holder.status.setTextColor(mActivity.getResources().getColor(item.getStatusColor()));
		// The click listener is set on every bind, because a recycled row would otherwise still
		// open the item it showed before. It captures the final item for this position.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mActivity,AdviceDetailActivity.class);
				// The item goes in as a Serializable extra under the key that AdviceDetailActivity
				// reads.
				intent.putExtra(AdviceDetailActivity.KEY_ITEM_DATA, item);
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
	}

}
