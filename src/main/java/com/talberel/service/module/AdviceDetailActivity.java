/*
 * Displays one feedback entry, with title, time, content and reply, from the AdviceItem that
 * AdviceListAdapter places in the intent.
 */
package com.talberel.service.module;

import android.os.Bundle;
import android.widget.TextView;

import com.talberel.service.R;
import com.talberel.service.common.BaseActivity;

public class AdviceDetailActivity extends BaseActivity{

	/**
	 * Must match the key AdviceListAdapter uses with putExtra, or the item arrives as null.
	 */
	public static final String KEY_ITEM_DATA = "address_detail_item_data";
	
	private TextView mTitle;
	private TextView mTime;
	private TextView mContent;
	private TextView mReplyContent;
	
	private AdviceItem  mItem;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice_detail);
        setTitle(getString(R.string.advice_txt_content_feedback_title));
        initToolbar();
        mTitle = (TextView) findViewById(R.id.advice_detail_title);
        mTime = (TextView) findViewById(R.id.advice_detail_time);
        mContent = (TextView) findViewById(R.id.advice_detail_content);
        mReplyContent = (TextView) findViewById(R.id.advice_detail_reply_content);
        mItem = (AdviceItem) getIntent().getSerializableExtra(KEY_ITEM_DATA);
        // Without an item, all four views keep their layout defaults.
        if(mItem != null){
        	mTitle.setText(mItem.getTitle());
        	mTime.setText(mItem.getTime());
        	mContent.setText(mItem.getContent());
        	mReplyContent.setText(mItem.getReplycontent());
        }
    }
}
