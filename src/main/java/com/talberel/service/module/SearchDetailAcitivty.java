/*
 * Shows one search record passed in through the Intent. It fills the title, time, serial, reply
 * time and reply content views from a SearchItem and loads the icon URL with Universal Image
 * Loader.
 */
package com.talberel.service.module;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.talberel.service.R;
import com.talberel.service.common.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SearchDetailAcitivty extends BaseActivity {

	/**
	 * Intent extra key; the sender must put a Serializable SearchItem under it.
	 */
	public static final String KEY_DATA = "SearchDetail_data";

	private ImageView mIcon;
	private TextView mRegisterNUm;
	private TextView mCreatetime;
	private TextView mSeriesNum;
	private TextView mReplytime;
	private TextView mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_detail);
		setTitle(getString(R.string.search_txt_list_deatail_title));
		initToolbar();
		mIcon = (ImageView) findViewById(R.id.search_detail_item_icon);
		mRegisterNUm = (TextView) findViewById(R.id.search_detail_title);
		mCreatetime = (TextView) findViewById(R.id.search_detail_time);
		
		mSeriesNum = (TextView) findViewById(R.id.search_detail_seriesnum);
		mReplytime = (TextView) findViewById(R.id.search_detail_reply_time);
		mContent = (TextView) findViewById(R.id.search_detail_reply_content);
		init();
	}

	private void init() {
		// Without the extra the item is null and the views keep their layout defaults.
		SearchItem item = (SearchItem) getIntent().getSerializableExtra(KEY_DATA);
		if(item!=null){
			mRegisterNUm.setText(item.getRegisterNumber());
			mCreatetime.setText(item.getCrateTime());
			mSeriesNum.setText(item.getSeriesNumber());
			mReplytime.setText(item.getReplyTime());
			mContent.setText(item.getReplyContent());
			ImageLoader.getInstance().displayImage(item.getIcon(), mIcon);
			
		}
		
		
	}

}
