/*
 * Shows the service tab of MainActivity and turns each service entry tap, delivered to
 * onItemClick, into a screen change. Most entries open an activity. The policy and download
 * entries open a web page with a title string, and the online store entry switches MainActivity to
 * another fragment.
 */
package com.talberel.service.module;

import com.talberel.service.common.Urls;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talberel.service.R;
import com.talberel.service.common.AppInfo;
import com.talberel.service.common.BaseFragment;
import com.talberel.service.common.IFragmentItemClick;
import com.talberel.service.home.MainActivity;
import com.talberel.service.module.door.DoorActivity;
import com.talberel.service.module.im.ImActivity;
import com.talberel.service.module.lcwx.LcActivity;
import com.talberel.service.module.maintain.MaintainActivity;
import com.talberel.service.module.openbox.OpenBoxActivity;

/**
 * 服务
 * 
 */
public class FragmentService extends BaseFragment implements
		IFragmentItemClick {

	/**
	 * Set in onAttach by a cast, so the host must be MainActivity; onCreateView uses it to show
	 * the action bar and set the title.
	 */
	private MainActivity mActivity;

	// Fragment与Activity发生关联
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootview = inflater.inflate(R.layout.fragment_service, container,
				false);

		mActivity.setActionBarVisible(View.VISIBLE);
        mActivity.setTitle(R.string.menu_txt_service);

		return rootview;

	}

	@Override
	public void onItemClick(View view) {
		// Ids with no matching case are ignored.
		switch (view.getId()) {
		case R.id.service_item_address:			
			startActivity(NetworkActivity.class);
			break;
		case R.id.service_item_vedio:
		    startActivity(VedioActivity.class);
			break;
		case R.id.service_item_problem:
		    startActivity(ProblemActivity.class);
			break;
		case R.id.service_item_service_policy:
			// AppInfo.isForeign() picks SERVICE_POLICY_EN; otherwise SERVICE_POLICY is opened. The
			// title string is the same either way.
			startWebActivity(AppInfo.isForeign()?Urls.Link.SERVICE_POLICY_EN :Urls.Link.SERVICE_POLICY, R.string.home_txt_service_policy);
			break;
		case R.id.service_item_suggestion:
		    startActivity(AdviceListActivity.class);
			break;
		case R.id.service_item_download:
		    startWebActivity(Urls.Link.DOWNLOAD, R.string.home_txt_download);
			break;
		case R.id.service_item_unhealthy:
		    startActivity(OpenBoxActivity.class);			
			break;
		case R.id.service_item_indoor_service:
		    startActivity(DoorActivity.class);
			break;
		case R.id.service_item_maintian:
		    startActivity(MaintainActivity.class);
			break;
		case R.id.service_item_lc:
		    startActivity(LcActivity.class);
			break;
		case R.id.service_store_online:
			// Stays inside MainActivity: openFragment is given the fragment_store key instead of
			// starting an activity.
			mActivity.openFragment("fragment_store");
			break;
		case R.id.service_item_customer:
			startActivity(ImActivity.class);
			break;			
		}

	}

}
