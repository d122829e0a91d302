/*
 * Maps a string flag to a new instance of the matching screen fragment, so callers choose a
 * fragment by one of the FLAG_ constants instead of naming its class. Each call builds a fresh
 * Fragment; nothing is cached or reused between calls.
 */
package com.talberel.service.common;

import android.support.v4.app.Fragment;

import com.talberel.service.account.FragmentRegister;
import com.talberel.service.account.FragmentResisterSuccess;
import com.talberel.service.module.FragmentHome;
import com.talberel.service.module.FragmentMine;
import com.talberel.service.module.FragmentNetworkList;
import com.talberel.service.module.FragmentNetworkMap;
import com.talberel.service.module.FragmentService;
import com.talberel.service.module.door.FragmentDoor;
import com.talberel.service.module.lcwx.FragmentLc;
import com.talberel.service.module.maintain.FragmentMaintain;
import com.talberel.service.module.openbox.FragmentOpenBox;
import com.talberel.service.module.store.FragmentStore;

/**
 * 封装fragment的创建
 *
 */
public class FragmentFactory {


	/**
	 * 首页
	 */
	public static final String FLAG_FRAGMENT_HOME = "fragment_home";
	/**
	 * 服务选购
	 */
	public static final String FLAG_FRAGMENT_SERVICE = "fragment_service";
	/**
	 * 备件商城
	 */
	public static final String FLAG_FRAGMENT_STORE = "fragment_store";
	/**
	 * 个人中心
	 */
	public static final String FLAG_FRAGMENT_MINE = "fragment_account";
	/**
	 * 维修网点
	 */
	public static final String FLAG_FRAGMENT_NETWORK_BAIDU = "fragment_maintian_baidu";
	
	
	
	/**
	 * 维修网点
	 */
	public static final String FLAG_FRAGMENT_NETWOEK_LIST = "fragment_maintian_list";
	
	/**
	 * 盒子开锁维修产品选择
	 */
	public static final String FLAG_FRAGMENT_OPENBOX = "fragment_openbox";
	/**
	 * 门锁开锁维修产品选择
	 */
	public static final String FLAG_FRAGMENT_DOOR = "fragment_door";
	
	
	/**
	 * 主板维修
	 */
	public static final String FLAG_FRAGMENT_MAINTIAN = "fragment_maintian";
	
	
	/**
	 * 掌机维修
	 */
	public static final String FLAG_FRAGMENT_LC = "fragment_lc";
	
	/**
	 * 没有fargment
	 */
	public static final String FLAG_FRAGMENT_NONE = "fragment_none";
	
	
	
	/**
	 * 注册
	 */
	public static final String FLAG_FRAGMENT_REGISTER = "fragment_register";
	
	/**
	 * 注册成功
	 */
	public static final String FLAG_FRAGMENT_REGISTER_SUCCESS = "fragment_register_success";
	
	
	
	
	
	
	/**
	 * Compares Flag with each constant in turn using equals, so matching is exact and
	 * case-sensitive. FLAG_FRAGMENT_MINE, for instance, matches the string "fragment_account", not
	 * its own name. Flag is dereferenced in the first test, so a null flag throws
	 * NullPointerException instead of returning null.
	 */
	public static Fragment getFragement(String Flag) {
		Fragment fragment = null;
		if (Flag.equals(FLAG_FRAGMENT_HOME)) {
			fragment = new FragmentHome();
		} else if (Flag.equals(FLAG_FRAGMENT_SERVICE)) {
			fragment = new FragmentService();
		} else if (Flag.equals(FLAG_FRAGMENT_STORE)) {
			fragment = new FragmentStore();
		} else if (Flag.equals(FLAG_FRAGMENT_MINE)) {
			fragment = new FragmentMine();
		} else if (Flag.equals(FLAG_FRAGMENT_NETWORK_BAIDU)) {
			fragment = new FragmentNetworkMap();
		} else if (Flag.equals(FLAG_FRAGMENT_NETWOEK_LIST)) {
			fragment = new FragmentNetworkList();
		} else if (Flag.equals(FLAG_FRAGMENT_OPENBOX)) {
			fragment = new FragmentOpenBox();
		} else if (Flag.equals(FLAG_FRAGMENT_DOOR)) {
			fragment = new FragmentDoor();
		}  
		else if (Flag.equals(FLAG_FRAGMENT_MAINTIAN)) {
			fragment = new FragmentMaintain();
		} else if (Flag.equals(FLAG_FRAGMENT_LC)) {
			fragment = new FragmentLc();
		}else if (Flag.equals(FLAG_FRAGMENT_REGISTER)) {
			fragment = new FragmentRegister();
		}else if (Flag.equals(FLAG_FRAGMENT_REGISTER_SUCCESS)) {
			fragment = new FragmentResisterSuccess();
		}

		// FLAG_FRAGMENT_NONE has no branch, so it returns null here, as does any unknown flag;
		// callers must check for null before adding the fragment.
		return fragment;
	}
}
