/*
 * Both the grid and the bottom bar read the one list mSelected. The cell click handler and each
 * thumbnail's close mark change it, then call showSelected, which refreshes the grid checkboxes
 * and rebuilds the bar, so the two views can't drift apart. mPics is filled and sorted once in
 * onCreate before the adapter is set, and grid positions are indexes into it.
 */
package com.talberel.service.common.pic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talberel.service.R;
import com.talberel.service.common.AppManager;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.common.DisplayImageOption;
import com.talberel.service.common.ImageLoadHelper;
import com.talberel.service.common.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the pictures in the device's picture folders (DCIM, Pictures), newest first, and lets the
 * user tick up to MAX_COUNT of them. "完成" returns RESULT_CODE with the ticked files' paths under
 * RESULT_PICS_ARRAY.
 */
public class PicSelActivity extends BaseActivity {

	public static final int RESULT_CODE = 202;
	private static final String RESULT_PICS_ARRAY = "RESULT_PICS_ARRAY";
	/**
	 * Caps mSelected: the click handler refuses a further pick with a toast, and the done button
	 * shows this value as the limit.
	 */
	private static final int MAX_COUNT = 3;

	/**
	 * Absolute paths of every found picture, in sorted order; grid position n shows mPics.get(n).
	 */
	private ArrayList<String> mPics = new ArrayList<String>();
	/**
	 * Paths in the order they were ticked; a path is added only when absent, so it never appears
	 * twice.
	 */
	private ArrayList<String> mSelected = new ArrayList<String>();
	private PicAdapter mAdapter;
	private LinearLayout mSelectedLayout;
	private Button mDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picsel_activity);
		setTitle(getString(R.string.picsel_txt_title));
		initToolbar();
		mSelectedLayout = (LinearLayout) findViewById(R.id.picsel_selected);
		mDone = (Button) findViewById(R.id.picsel_done);
		// Both folders are gathered before the one sort, so their pictures merge into a single
		// newest-first order.
		findPics(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		findPics(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		Collections.sort(mPics, new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				// Comparing rhs to lhs reverses the order: files modified at 2000 ms and 1000 ms
				// give -1, so the 2000 ms file comes first.
				return Long.compare(new File(rhs).lastModified(), new File(lhs).lastModified());
			}
		});
		GridView grid = (GridView) findViewById(R.id.picsel_grid);
		mAdapter = new PicAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mPics.get(position);
				// Unticking is allowed even at the limit; only adding a new path is capped.
				if (mSelected.contains(path)) {
					mSelected.remove(path);
				} else if (mSelected.size() < MAX_COUNT) {
					mSelected.add(path);
				} else {
					ToastHelper.showLongToast(PicSelActivity.this, R.string.picsel_txt_max);
				}
				showSelected();
			}
		});
		mDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putStringArrayListExtra(RESULT_PICS_ARRAY, mSelected);
				setResult(RESULT_CODE, data);
				AppManager.getInstance().finishActivity(PicSelActivity.this);
			}
		});
		showSelected();
	}

	/**
	 * Walks depth first into each subfolder. listFiles gives null for a folder that is missing or
	 * can't be read, and that folder adds nothing. Names are lower-cased so that .JPG matches too.
	 */
	private void findPics(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				findPics(file);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				mPics.add(file.getAbsolutePath());
			}
		}
	}

	/**
	 * The bottom bar: one thumbnail per ticked picture (its close mark unticks it) and the count on
	 * the done button.
	 */
	private void showSelected() {
		mAdapter.notifyDataSetChanged();
		// The bar is rebuilt from mSelected each time instead of patched, so an unticked picture
		// is simply not added again.
		mSelectedLayout.removeAllViews();
		for (final String path : mSelected) {
			View child = getLayoutInflater().inflate(R.layout.com_mark_utils_picsel_bottom_item, mSelectedLayout, false);
			ImageView image = (ImageView) child.findViewById(R.id.id_item_image);
			ImageLoader.getInstance().displayImage(ImageLoadHelper.getInstance().getDefaultFilePath(path), image,
					DisplayImageOption.createDefaultOption());
			// Each listener keeps its own path; after removing it, showSelected replaces this
			// child along with the rest.
			child.findViewById(R.id.id_item_close).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mSelected.remove(path);
					showSelected();
				}
			});
			mSelectedLayout.addView(child);
		}
		// The done label's format takes the ticked count and the maximum, e.g. 2 and 3.
		mDone.setText(getString(R.string.picsel_txt_done, mSelected.size(), MAX_COUNT));
	}

	private class PicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPics.size();
		}

		@Override
		public Object getItem(int position) {
			return mPics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell still holds the last position's image and tick, so both are set
			// again below for this path.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.picsel_grid_item, parent, false);
			}
			String path = mPics.get(position);
			ImageLoader.getInstance().displayImage(ImageLoadHelper.getInstance().getDefaultFilePath(path),
					(ImageView) convertView.findViewById(R.id.picsel_item_image), DisplayImageOption.createDefaultOption());
			((CheckBox) convertView.findViewById(R.id.picsel_item_check)).setChecked(mSelected.contains(path));
			return convertView;
		}
	}
}
