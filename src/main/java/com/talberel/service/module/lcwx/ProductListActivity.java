/*
 * Shows the products of one order in a ListView and sends a chosen subset of them on to
 * LcNewActivity. The row click listener in ProdcutionInfoAdapter and the share action in the
 * multi-choice listener both fill mShare first and then call getChosen, which rebuilds the
 * received order's product list from mShare. For that reason mShare must be complete before
 * getChosen runs. mActionMode and mIsSelectAll track the contextual action mode and are reset when
 * it closes. After the next screen starts, this activity is finished through AppManager.
 */
package com.talberel.service.module.lcwx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.MultiChoiceModeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talberel.service.R;
import com.talberel.service.common.AppManager;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.common.CommonAdapter;
import com.talberel.service.module.lcwx.LcItem.ProductInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Lists the products of the LcItem passed as "maintian_detail_data". A single tap, or multi-select
 * and share, forwards that LcItem holding only the chosen products to LcNewActivity under
 * "maintian_detail_data_more" and closes this screen.
 */
public class ProductListActivity extends BaseActivity {
	private ProdcutionInfoAdapter mAdapter;
	/**
	 * Non-null only while the contextual action mode is open; it is set in onCreateActionMode and
	 * cleared in onDestroyActionMode.
	 */
	protected ActionMode mActionMode;
	/**
	 * True means the next select-all tap checks every row; false means it unchecks them.
	 */
	private boolean mIsSelectAll = true;
	private ListView mProductList;
	/**
	 * Products picked for forwarding; it is cleared before each new pick so an earlier selection
	 * never carries over.
	 */
	private ArrayList<ProductInfo> mShare = new ArrayList<ProductInfo>();

	private final MultiChoiceModeListener mMutilChoiceListener = new MultiChoiceModeListener() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mActionMode = mode;
			mode.getMenuInflater().inflate(R.menu.action_mode_share, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Hides the toolbar while the action mode bar is shown and starts with an empty
			// selection; returning false tells the framework the menu was not changed.
			mActionBar.hide();
			mShare.clear();
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mActionBar.show();
			mActionMode = null;
			// Resets the toggle so the next action mode starts with select-all.
			mIsSelectAll = true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if (item.getItemId() == R.id.menu_share) {
				mShare.clear();
				// The sparse array can hold positions that were checked and later unchecked,
				// stored with a false value, which is why valueAt is tested below.
				SparseBooleanArray checkItems = mProductList.getCheckedItemPositions();

				for (int i = 0; i < checkItems.size(); i++) {
					if (checkItems.valueAt(i)) {
						mShare.add((ProductInfo) mAdapter.getItem(checkItems.keyAt(i)));
					}
				}
				// Order matters here: mShare is filled above before getChosen reads it, and the
				// new screen starts before this one is finished.
				Intent next = new Intent(ProductListActivity.this, LcNewActivity.class);
				next.putExtra("maintian_detail_data_more", getChosen());
				startActivity(next);
				AppManager.getInstance().finishActivity(ProductListActivity.this);
				mode.finish();
				return true;

			} else if (item.getItemId() == R.id.menu_select_all) {
				// The toggle flips first and the rows are then set to its opposite: starting from
				// true it becomes false, every row is checked, and the title switches to the
				// select-none text.
				if (mIsSelectAll) {
					item.setTitle(R.string.menu_select_no);
					mIsSelectAll = false;
				} else {
					item.setTitle(R.string.menu_select_all);
					mIsSelectAll = true;
				}

				for (int i = 0; i < mProductList.getCount(); i++) {
					mProductList.setItemChecked(i, !mIsSelectAll);
				}
			}

			return true;
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
			// Updates the title to show the checked-row count after every check or uncheck.
			setActionModeTitle(mode, mProductList.getCheckedItemCount());

		}
	};

	private final OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// While the action mode is open, a tap leaves the row checked; outside it, this
			// listener does nothing.
			if (mActionMode != null) {
				mProductList.setItemChecked(position, true);
				return;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		setTitle(getString(R.string.maintian_txt_product_list));
		initToolbar();

		mProductList = (ListView) findViewById(R.id.maintain_product_list);
		mAdapter = new ProdcutionInfoAdapter(this);
		mProductList.setAdapter(mAdapter);
		// A long press on a row opens the action mode with the share and select-all menu.
		mProductList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		mProductList.setMultiChoiceModeListener(mMutilChoiceListener);
		mProductList.setOnItemClickListener(mOnItemClickListener);

		init();
	}

	// The new order form reads a whole order: this one, holding only the chosen products.
	private LcItem getChosen() {
		LcItem more = (LcItem) getIntent().getSerializableExtra("maintian_detail_data");
		// Replaces the received order's products in place with mShare. It expects the extra to be
		// present, unlike init, which checks for null.
		more.getProductList().clear();
		more.getProductList().addAll(mShare);
		return more;
	}

	private void init() {
		// Without the extra, the list simply stays empty.
		LcItem data = (LcItem) getIntent().getSerializableExtra("maintian_detail_data");
		if (data != null) {
			mAdapter.addList(data.getProductList());
			mAdapter.notifyDataSetChanged();
		}
	}

	private void setActionModeTitle(ActionMode mode, int count) {
		// Writes through the mActionMode field, so onCreateActionMode must already have run; the
		// format string takes the count as its single argument.
		mActionMode.setTitle(String.format(getString(R.string.maintian_txt_product_select), count));
	}

	public class ProdcutionInfoAdapter extends CommonAdapter<ProductInfo> {

		public ProdcutionInfoAdapter(Activity activity) {
			super(activity);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ProductInfo item = (ProductInfo) getItem(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_maintian_list_product_item, parent, false);
				holder.icon = (ImageView) convertView.findViewById(R.id.maintain_product_icon);
				holder.type = (TextView) convertView.findViewById(R.id.maintain_product_type);
				holder.serialnumber = (TextView) convertView.findViewById(R.id.maintain_product_serialNumber);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.maintain_product_layout);
				holder.delete = (com.duobgo.ui.material.views.TextView) convertView.findViewById(R.id.maintain_product_action_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Set on every bind, not only on inflation, because a recycled row would otherwise
			// keep the first row's special background.
			if (position == 0) {
				holder.layout.setBackgroundResource(R.drawable.background_product_item_special);
			} else {
				holder.layout.setBackgroundResource(R.drawable.background_product_item);
			}

			// A fresh listener on each bind captures this position's product, so a recycled row
			// never forwards the product it showed before.
			holder.layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A single tap forwards exactly this one product through the same path as the
					// share action.
					mShare.clear();
					mShare.add(item);
					Intent next = new Intent(ProductListActivity.this, LcNewActivity.class);
					next.putExtra("maintian_detail_data_more", getChosen());
					startActivity(next);
					AppManager.getInstance().finishActivity(ProductListActivity.this);
				}
			});
			holder.type.setText(item.getType());
			ImageLoader.getInstance().displayImage(item.getIconUrl(), holder.icon, mOptions);
			holder.serialnumber.setText(item.getSerialNumber());
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			RelativeLayout layout;
			TextView serialnumber;
			TextView delete;
			TextView type;
		}
	}
}
