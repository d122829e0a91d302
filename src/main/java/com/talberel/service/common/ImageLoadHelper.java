package com.talberel.service.common;

/**
 * 提供ImageLoadHelper的单例，提供各种默认占位Iamge的uri封装
 *
 */
public class ImageLoadHelper {

	private static ImageLoadHelper instance;

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static ImageLoadHelper getInstance() {
		if (instance == null) {
			instance = new ImageLoadHelper();
		}
		return instance;
	}


	/**
	 * 获得默认查找中的uri
	 * 
	 * @return
	 */
	public String getDefaultSearchDrawablePath() {
		return "drawable://2130837670";
	}

	/**
	 * 获得默认盒子维修uri
	 * 
	 * @return
	 */
	public String getDefaultOpenboxDrawablePath() {
		return "drawable://2130837584";
	}


	/**
	 * 获得默认主板维修uri
	 * 
	 * @return
	 */
	public String getDefaultMaintainDrawablePath() {
		return "drawable://2130837585";
	}


	/**
	 * 获得默认门锁开锁uri
	 * 
	 * @return
	 */
	public String getDefaultDoorDrawablePath() {
		return "drawable://2130837583";
	}


	/**
	 * 获得文件路径
	 * @param filepath
	 * @return
	 */
	public String getDefaultFilePath(String filepath) {
		return "file://" + filepath;
	}




}
