/*
 * Shows the account tab of MainActivity. When there is no session it shows a login entry. When
 * there is one it shows the user's name, rank and round avatar, plus exit and change-password
 * buttons. Views are bound once in onCreateView, but init re-reads Session and UserInfo on every
 * onResume and every logout, so the page follows a login made on another screen. Row taps reach
 * onItemClick, and the two-argument startActivity sends the user to LoginActivity first for
 * targets that need a session.
 */
package com.talberel.service.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talberel.service.R;
import com.talberel.service.account.LoginActivity;
import com.talberel.service.account.MofiyPwdActivity;
import com.talberel.service.account.Session;
import com.talberel.service.account.UserInfo;
import com.talberel.service.common.IFragmentItemClick;
import com.talberel.service.home.MainActivity;
import com.talberel.service.module.door.DoorActivity;
import com.talberel.service.module.lcwx.LcActivity;
import com.talberel.service.module.maintain.MaintainActivity;
import com.talberel.service.module.openbox.OpenBoxActivity;
import com.talberel.service.module.store.OrderListActivity;
import com.duobgo.ui.material.views.LayoutRipple;
import com.duobgo.ui.material.views.TextView;
import com.duobgo.ui.material.widgets.ButtonII;
import com.duobgo.ui.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FragmentMine extends Fragment implements IFragmentItemClick {

	/**
	 * Set in onAttach by a cast, so the host must be MainActivity; any other activity throws
	 * ClassCastException there.
	 */
	private MainActivity mActivity;
	// 个人信息
	private LayoutRipple mLoignButton;
	private LinearLayout mLoignContent;
	private TextView  mModifyButton;
	private CircleImageView mUserIcon;
	private android.widget.TextView mUserName,mUserRank;
	private ButtonII mExit;
	private View accountPk;
	private DisplayImageOptions mRoundedOption;//圆形图片配置
	// 当Fragment与Activity发生关联时调用。
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.fragment_account, container,
				false);
		// 未登录入口
		mLoignButton = (LayoutRipple) rootview
				.findViewById(R.id.account_login);
		mLoignContent = (LinearLayout) rootview
				.findViewById(R.id.account_been_logined);
		mUserIcon = (CircleImageView) rootview
				.findViewById(R.id.account_user_icon);
		mUserName = (android.widget.TextView) rootview.findViewById(R.id.account_user_name);
		mUserRank = (android.widget.TextView) rootview.findViewById(R.id.account_user_rank);
		accountPk = rootview
				.findViewById(R.id.account_pk);
		mModifyButton = (TextView) rootview
				.findViewById(R.id.account_modify_pwd);
		mExit = (ButtonII) rootview.findViewById(R.id.account_exit);

		mActivity.setActionBarVisible(View.VISIBLE);
		mActivity.setTitle(R.string.menu_txt_my);
		
    	// While loading, the avatar is transparent; an empty URL or a failed load shows the
    	// default head drawable. Images are cached in memory and on disk and decoded as RGB_565,
    	// which takes 2 bytes per pixel instead of 4 for ARGB_8888.
    	mRoundedOption = new DisplayImageOptions.Builder()
		.showImageOnLoading(android.R.color.transparent)
		.showImageForEmptyUri(R.drawable.ic_user_head)
		.showImageOnFail(R.drawable.ic_user_head).cacheInMemory(true)
		.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.build();

		mExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quit();
			}
		});// 退出
		mModifyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The one-argument overload opens the screen with no session check.
				startActivity(MofiyPwdActivity.class);
			}
		});// 修改密码

		return rootview;
	}

	@Override
	public void onResume(){
		super.onResume();
		// Refreshing here rather than in onCreateView picks up a login or logout made in another
		// activity when the user comes back.
		init();
	}
	
	private void init(){
		setExitInfo();
		// Exactly one panel is visible: the login entry when logged out, or the profile block,
		// filled by setValue, when logged in.
		if (Session.getInstance().isLogined()) {// 如果已经登录
			mLoignButton.setVisibility(View.GONE);
			mLoignContent.setVisibility(View.VISIBLE);
			setValue();
		} else {
			mLoignButton.setVisibility(View.VISIBLE);
			mLoignContent.setVisibility(View.GONE);
		}		
	}
	
	private void setValue(){
        // The name comes from the session account, and the rank and avatar URL come from the
        // UserInfo singleton.
        mUserName.setText(Session.getInstance().getAccount());
        mUserRank.setText(UserInfo.getInstance().getRankName());
		ImageLoader.getInstance().displayImage(UserInfo.getInstance().getIconUrl(), mUserIcon, mRoundedOption);		
	}

	@Override
	public void onItemClick(View view) {
		// The boolean sent with each target says whether it needs a session. Order, in-door,
		// unhealthy and maintain history do; login, lc, address, settings, pk and about open
		// directly.
		switch (view.getId()) {
		case R.id.account_login:
			startActivity(LoginActivity.class,false);
			break;
		case R.id.account_buy_history_list:
			startActivity(OrderListActivity.class,true);
			break;
		case R.id.account_indoor_service_history:
			startActivity(DoorActivity.class,true);
			break;
		case R.id.account_unhealthy_history:
			startActivity(OpenBoxActivity.class,true);
			break;
		case R.id.account_maintain_history:
			startActivity(MaintainActivity.class,true);
			break;
		case R.id.account_lc_history:
	        startActivity(LcActivity.class,false);
			break;
		case R.id.account_adress:
			startActivity(AddressActivity.class,false);
			break;
		case R.id.account_setting:
			startActivity(SettingActivity.class,false);
			break;
		case R.id.account_pk:
			startActivity(FindPk.class,false);
			break;	
			
		case R.id.account_about:
			startActivity(AboutActivity.class,false);
			break;
		}

	}
	
    /**
     * When logged out, exit is INVISIBLE and keeps its space in the layout, while the pk row is
     * GONE and takes no space.
     */
    private void setExitInfo() {
        if (Session.getInstance().isLogined()) {
            mExit.setVisibility(View.VISIBLE);
            accountPk.setVisibility(View.VISIBLE);
        } else {
            mExit.setVisibility(View.INVISIBLE);
            accountPk.setVisibility(View.GONE);
        }
    }

    private void quit() {
        // Clears the session and re-runs init right away, since onResume does not fire for a
        // logout on this same screen.
        Session.getInstance().exit();
        init();
    }	
	
	public void startActivity(Class<?> cls) {
		Intent intent = new Intent(getActivity(), cls);
		// 跳转页面
		startActivity(intent);
	}	
	
	/**
	 * If the target needs login and there is no session, LoginActivity opens instead and the
	 * requested screen is dropped.
	 */
	public void startActivity(Class<?> cls,boolean isneedLogined) {
		if(isneedLogined && !Session.getInstance().isLogined()){
			// 切换到登录
			startActivity(LoginActivity.class);
			return;
		}
		Intent intent = new Intent(getActivity(), cls);
		// 跳转页面
		startActivity(intent);
	}	

	
}
