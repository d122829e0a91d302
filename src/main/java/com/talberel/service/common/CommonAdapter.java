/*
 * Base list adapter that keeps its items in mContentList; getCount, getItem and getItemId read
 * that list, and subclasses supply the views. None of the mutators call notifyDataSetChanged, so
 * callers must do so after changing the list.
 */
package com.talberel.service.common;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Activity mActivity;
	protected ArrayList<T> mContentList=new ArrayList<T>();
	protected DisplayImageOptions mOptions;

	public CommonAdapter(Activity context) {
		this.mActivity = context;
		mOptions=DisplayImageOption.createDefaultOption();
	}

	public void appendToList(List<T> lists) {
		if (lists != null) {
			mContentList.addAll(lists);
		}
	}

	public void appendToList(int postion, List<T> lists) {
		if (lists != null) {
			mContentList.addAll(postion, lists);
		}
	}

	public void add(T data) {
		if (data != null) {
			mContentList.add(data);
		}
	}
	
	/**
	 * Out-of-range positions are ignored; valid ones run from 0 to size inclusive, where size
	 * appends.
	 */
	public void add(int positon,T data) {
		if (data != null && positon>=0&&positon<=mContentList.size()) {
			mContentList.add(positon,data);
		}
	}

	public void remove(T data) {
		if (data != null) {
			mContentList.remove(data);
		}
	}
	public void remove(String item) {}
	/**
	 * Negative or too-large positions are ignored.
	 */
	public void remove(int position) {
		if(position>=mContentList.size()||position<0)
			return;
		mContentList.remove(position);
	}


	/**
	 * Replaces the whole list; a null argument leaves the current items unchanged.
	 */
	public void addList(List<T> lists) {
			if (lists != null) {
				mContentList.clear();
				mContentList.addAll(lists);
			}

	}

	/**
	 * Returns the live list, so changes made through it affect the adapter.
	 */
	public ArrayList<T> getContent() {
		return mContentList;
	}

	@Override
	public int getCount() {
		return mContentList.size();
	}

	@Override
	public T getItem(int position) {
		return mContentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
