/*
 * Shows one status entry's status, time and content text, taken from the launching intent.
 * onCreate inflates the layout and looks up the three TextViews, then calls init to fill them, so
 * init relies on those lookups having run first.
 */
package com.talberel.service.module;

import android.os.Bundle;
import android.widget.TextView;

import com.talberel.service.R;
import com.talberel.service.common.BaseActivity;

public class StatusDetailActivity extends BaseActivity{
	/**
	 * Callers put the three string values inside a nested Bundle stored under this key, not
	 * directly as intent extras.
	 */
	public static final String KEY_DATA_BUNDLE = "data_bundle";
	public static final String KEY_DATA_STATUS = "data_status";
	public static final String KEY_DATA_TIME = "data_time";
	public static final String KEY_DATA_CONTENT = "data_content";
	private TextView mStatus,mTime,mContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_status_detail);
		setTitle(getString(R.string.detail_txt_title));
        initToolbar();
        mStatus=(TextView) findViewById(R.id.detail_status);
        mTime=(TextView) findViewById(R.id.detail_time);
        mContent=(TextView) findViewById(R.id.detail_content);
        init();
	}

	private void init(){
		Bundle bundle=getIntent().getBundleExtra(KEY_DATA_BUNDLE);
		// A missing key yields an empty string, which leaves that TextView blank.
		String staus=bundle.getString(KEY_DATA_STATUS, "");
		String time=bundle.getString(KEY_DATA_TIME, "");
		String content=bundle.getString(KEY_DATA_CONTENT, "");
		mStatus.setText(staus);
		mTime.setText(time);
		mContent.setText(content);
	}


}
