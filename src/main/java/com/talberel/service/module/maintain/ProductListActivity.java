/*
 * Fills a list from the order passed in the "maintian_detail_data" extra and lets the user pick
 * products, either by tapping one row or by long-pressing into a multi-choice action mode. mShare
 * is the shared buffer of picked products: the row click handler and the share menu each clear and
 * refill it. getChosen then re-reads the extra and swaps its product list for mShare before the
 * order is sent on. mActionMode is non-null only between onCreateActionMode and
 * onDestroyActionMode, and the item click listener and setActionModeTitle depend on it.
 */
package com.talberel.service.module.maintain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talberel.service.R;
import com.talberel.service.common.AppManager;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.common.CommonAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Lists the products of one MaintainItem. A tap on a row, or a multi-selection shared from the
 * action mode, passes the order with the chosen products to MaintainNewActivity under
 * "maintian_detail_data_more" and closes this screen.
 */
public class ProductListActivity extends BaseActivity
{
    private ListView mProductList;
    private ProdcutionInfoAdapter mAdapter;
    protected ActionMode mActionMode;
    /**
     * Cleared before each fill and when the action mode prepares, so picks from an earlier choice
     * are not carried over.
     */
    private ArrayList<MaintainItem.ProductInfo> mShare = new ArrayList<MaintainItem.ProductInfo>();
    /**
     * True means the next press of the select-all item checks every row; it resets to true when
     * the action mode ends.
     */
    private boolean mIsSelectAll = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        setTitle(getString(R.string.maintian_txt_product_list));
        initToolbar();
        mProductList = (ListView) findViewById(R.id.maintain_product_list);
        mAdapter = new ProdcutionInfoAdapter(this);
        mProductList.setAdapter(mAdapter);
        // Modal multiple choice starts the action mode on long press and sends check changes to
        // the listener set below.
        mProductList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        mProductList.setMultiChoiceModeListener(mMutilChoiceListener);
        mProductList.setOnItemClickListener(mOnItemClickListener);
        init();
    }
    
    // The new order form reads a whole order: this one, holding only the chosen products.
    private MaintainItem getChosen()
    {
        // Expects the "maintian_detail_data" extra to be present.
        MaintainItem more = (MaintainItem) getIntent().getSerializableExtra("maintian_detail_data");
        // Clearing first leaves only the picked products. From the share menu they arrive in
        // ascending row order, since SparseBooleanArray keeps its keys sorted.
        more.getProductList().clear();
        more.getProductList().addAll(mShare);
        return more;
    }

    private void init()
    {
        MaintainItem data = (MaintainItem) getIntent().getSerializableExtra("maintian_detail_data");
        // Without the extra the list stays empty.
        if (data == null)
        {
            return;
        }
        else
        {
            mAdapter.addList(data.getProductList());
            mAdapter.notifyDataSetChanged();
        }
    }
    
    
    /**
     * Handle the action mode for multiple selection
     */
    private final AbsListView.MultiChoiceModeListener mMutilChoiceListener = new AbsListView.MultiChoiceModeListener() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            mActionMode = mode;
            mode.getMenuInflater().inflate(R.menu.action_mode_share, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            // Hides the activity's action bar while the mode shows its own, and starts each mode
            // with no picks. Returning false tells the framework the menu was not changed here.
            mActionBar.hide();
            mShare.clear();
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // Restores the action bar and clears mActionMode so plain taps stop checking rows. It
            // also resets the select-all toggle so the next mode's first press selects all.
            mActionBar.show();
            mActionMode = null;
            mIsSelectAll = true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            if (item.getItemId() == R.id.menu_share)
            {
                mShare.clear();
                // The array can keep unchecked positions with a false value, so each entry's value
                // is tested before its product is taken. With rows 0 and 2 of three checked,
                // mShare gets products 0 and 2.
                SparseBooleanArray checked = mProductList.getCheckedItemPositions();
                
                for (int i=0; i<checked.size(); i++)
                {
                    if(checked.valueAt(i))
                    {
                        mShare.add((MaintainItem.ProductInfo)mAdapter.getItem(checked.keyAt(i)));
                    }
                }
                
                // getChosen sends the whole order with only those products. The screen is then
                // handed to AppManager's finishActivity and the mode is closed.
                Intent intent = new Intent(ProductListActivity.this, MaintainNewActivity.class);
                intent.putExtra("maintian_detail_data_more", getChosen());
                startActivity(intent); 
                AppManager.getInstance().finishActivity(ProductListActivity.this);
                mode.finish();
                return true;
            }
            
            if (item.getItemId() == R.id.menu_select_all)
            {
                // Toggles both the title and the flag, then sets every row to the opposite of the
                // new flag. The first press sets the flag false and checks all rows; the second
                // sets it true and unchecks them all.
                if (mIsSelectAll)
                {
                    item.setTitle(R.string.menu_select_no);
                    mIsSelectAll = false;
                }
                else
                {
                    item.setTitle(R.string.menu_select_all);
                    mIsSelectAll = true;
                }
                
                for (int i=0; i<mProductList.getCount(); ++i)
                {
                    mProductList.setItemChecked(i, !mIsSelectAll);
                }
            }
            return true;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
        {
            // Keeps the title count in step with the checked rows. setActionModeTitle writes to
            // mActionMode, set in onCreateActionMode, rather than to the mode passed here.
            setActionModeTitle(mode, mProductList.getCheckedItemCount());
        }
    };
    
    /**
     * Handle ListView item click
     */
    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int position, long id)
        {
            // During the action mode a tap only checks its row and never unchecks it; outside the
            // mode this listener does nothing.
            if (mActionMode != null)
            {
                mProductList.setItemChecked(position, true);
            }
        }
    };
    
    private void setActionModeTitle(ActionMode mode, int selectedCount)
    {
        // The resource is a format string that takes the count, so 3 checked rows fill in 3.
        mActionMode.setTitle(String.format(this.getString(R.string.maintian_txt_product_select), selectedCount));
    }
    
    public class ProdcutionInfoAdapter extends CommonAdapter<MaintainItem.ProductInfo>
    {

        public ProdcutionInfoAdapter(Activity activity)
        {
            super(activity);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final MaintainItem.ProductInfo item = (MaintainItem.ProductInfo) getItem(position);
            ViewHolder holder = null;
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_maintian_list_product_item, parent,
                        false);
                holder.icon = (ImageView) convertView.findViewById(R.id.maintain_product_icon);
                holder.type = (TextView) convertView.findViewById(R.id.maintain_product_type);
                holder.serialnumber = (TextView) convertView.findViewById(R.id.maintain_product_serialNumber);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.maintain_product_layout);
                holder.delete = (TextView)convertView.findViewById(R.id.maintain_product_action_delete);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) (convertView.getTag());
            }
            
            // Row 0 gets its own background. Both branches set one because a recycled row keeps
            // its old background.
            if (position == 0)
            {
                holder.layout.setBackgroundResource(R.drawable.background_product_item_special);
            }
            else
            {
                holder.layout.setBackgroundResource(R.drawable.background_product_item);
            }
            
            // A new listener is set on every bind so a recycled row sends the product now at its
            // position, not the one it showed before.
            holder.layout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v)
                {
                    // A single tap picks just this product and hands the order on at once, the
                    // same way the share menu does.
                    mShare.clear();
                    mShare.add(item);
                    
                    Intent intent = new Intent(ProductListActivity.this, MaintainNewActivity.class);
                    intent.putExtra("maintian_detail_data_more", getChosen());
                    startActivity(intent); 
                    AppManager.getInstance().finishActivity(ProductListActivity.this);
                }
            });
            
            holder.type.setText(item.getType());
            // Image loading uses the display options held by the base adapter.
            ImageLoader.getInstance().displayImage(item.getIconUrl(), holder.icon, mOptions);
            holder.serialnumber.setText(item.getSerialNumber());
            
            return convertView;
        }
        
        class ViewHolder
        {
            ImageView icon;
            TextView type;
            TextView delete;
            TextView serialnumber;
            RelativeLayout layout;
        }

    }

}
