/*
 * Supplies Universal Image Loader display options: two shared instances created on first use and a
 * factory that builds a new instance on every call with caller-chosen placeholders. All three show
 * a transparent image while loading, cache on disk, honour EXIF orientation and decode to RGB_565,
 * which uses two bytes per pixel.
 */
package com.talberel.service.common;

import android.graphics.Bitmap;

import com.talberel.service.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class DisplayImageOption  {

	private static DisplayImageOptions sDefaultOption;
	private static DisplayImageOptions sRoundedOption;
	public static DisplayImageOptions createDefaultOption() 
	{
		// Built on the first call and reused afterwards; caches on disk but not in memory.
		if(sDefaultOption==null)
		{
			sDefaultOption= new DisplayImageOptions.Builder()
			.showImageOnLoading(android.R.color.transparent)
			.showImageForEmptyUri(R.drawable.nophoto)
			.showImageOnFail(R.drawable.ic_error).cacheOnDisk(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
		}
		return sDefaultOption;
	}
	public static DisplayImageOptions createRoundedOption() 
	{
		if(sRoundedOption==null)
		{
			// Unlike the default, it also caches in memory and draws corners with a radius of 20.
			sRoundedOption=new DisplayImageOptions.Builder()
					.showImageOnLoading(android.R.color.transparent)
					.showImageForEmptyUri(R.drawable.nophoto)
					.showImageOnFail(R.drawable.ic_error)
					.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true).displayer(new RoundedBitmapDisplayer(20))
					.build();
		}
		return sRoundedOption;
	}
	/**
	 * Builds a new object each time: emptyuri is shown for an empty URI and fallebackuri on
	 * failure; no displayer is set, so the library default applies.
	 */
	public static DisplayImageOptions createDefaultOption(int emptyuri,int fallebackuri) 
	{
		return new DisplayImageOptions.Builder()
		.showImageOnLoading(android.R.color.transparent)
		.showImageForEmptyUri(emptyuri)
		.showImageOnFail(fallebackuri).cacheOnDisk(true)
		.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}
