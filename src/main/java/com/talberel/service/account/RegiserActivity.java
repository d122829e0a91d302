/*
 * Hosts registration in a fragment: after inflating the register layout it passes
 * account_regiser_content to setContentLayoutID, sets title and toolbar, then calls openFragment
 * with FragmentFactory.FLAG_FRAGMENT_REGISTER, so the form itself lives in that fragment.
 */
package com.talberel.service.account;

import android.os.Bundle;

import com.talberel.service.R;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.common.FragmentFactory;

/**
 * 注册
 *
 */
public class RegiserActivity extends BaseActivity {
	public static final String FLAG_DATA_PHONE="phone";
	public static final String FLAG_DATA_ACCOUNT="account";
	public static final String FLAG_DATA_FORIGN="forign";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setContentLayoutID(R.id.account_regiser_content);
		setTitle(getString(R.string.accout_txt_register_title));
		initToolbar();
		openFragment(FragmentFactory.FLAG_FRAGMENT_REGISTER);
		
	}
	

}
