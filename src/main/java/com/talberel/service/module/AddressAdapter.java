/*
 * Renders each address row for AddressActivity and sends the row actions to the server: delete,
 * set as default, edit and, in picker mode, select. Delete and set-default each post the session's
 * username, token and the address id under a progress dialog. On a success status they update the
 * adapter's list locally instead of reloading. Deletion also removes the item from
 * ResourceManager. Setting the default re-marks every item and re-sorts so the default row comes
 * first.
 */
package com.talberel.service.module;

import com.talberel.service.common.Urls;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talberel.service.R;
import com.talberel.service.account.Session;
import com.talberel.service.common.ApiParams;
import com.talberel.service.common.AppManager;
import com.talberel.service.common.CommonAdapter;
import com.talberel.service.common.HttpRequest;
import com.talberel.service.common.ProgressRequestAdaper;
import com.talberel.service.common.ToastHelper;
import com.duobgo.ui.material.views.CheckBox;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdapter extends CommonAdapter<AddressItem> {

	public AddressAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View conventView, ViewGroup parent) {
		final AddressItem item = getItem(position);
		ViewHolder holder = null;
		// Rows are inflated once and their child views cached in a ViewHolder tag; recycled rows
		// reuse the holder and only rebind data and listeners.
		if (conventView == null) {
			holder = new ViewHolder();
			conventView = LayoutInflater.from(mActivity).inflate(
					R.layout.layout_address_list_item, parent, false);
			holder.layout = (LinearLayout) conventView
					.findViewById(R.id.mine_address_layout);
			holder.name = (TextView) conventView
					.findViewById(R.id.mine_address_user);
			holder.phone = (TextView) conventView
					.findViewById(R.id.mine_address_phone);
			holder.content = (TextView) conventView
					.findViewById(R.id.mine_address_content);
			holder.defaultvalue = (CheckBox) conventView
					.findViewById(R.id.mine_address_default);
			holder.edit = (com.duobgo.ui.material.views.TextView) conventView
					.findViewById(R.id.mine_address_edit);
			holder.delete = (com.duobgo.ui.material.views.TextView) conventView
					.findViewById(R.id.mine_address_delete);
			conventView.setTag(holder);
		} else {
			holder = (ViewHolder) conventView.getTag();
		}

		holder.name.setText(item.getUser());
		holder.phone.setText(item.getPhone());
		// Region and address are joined with no separator.
		holder.content.setText(item.getRegion() + item.getAddress());
		// A default flag of 1 shows a checked, unclickable box. A recycled row may keep an older
		// postDefault listener, but setClickable(false) stops it from firing.
		if (item.getDefaultvalue() == 1) {
			holder.defaultvalue.setClickable(false);
			holder.defaultvalue.setChecked(true);
			holder.defaultvalue
					.setText(R.string.accout_txt_address_defaut);
		} else {
			// Any other value leaves the box unchecked and clickable, and a tap asks the server to
			// make this address the default.
			holder.defaultvalue.setClickable(true);
			holder.defaultvalue.setChecked(false);
			holder.defaultvalue
					.setText(R.string.accout_txt_address_defaut_setting);
			holder.defaultvalue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					postDefault(item);
				}
			});

		}
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postDelete(item);
			}
		});

		// Assumes the host is an AddressActivity, otherwise the cast throws. In picker mode,
		// tapping the row puts the item in the result under KEY_ITEM_DATA and closes the screen
		// through AppManager.
		if (((AddressActivity) mActivity).isSelect()) {
			holder.layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra(AddressActivity.KEY_ITEM_DATA, item);
					mActivity.setResult(Activity.RESULT_OK, intent);
					AppManager.getInstance().finishActivity(mActivity);
				}
			});
		}
		holder.edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the item under the "data" extra so AddressNewActivity opens pre-filled;
				// the list reloads when this screen resumes.
				Intent intent = new Intent(mActivity,AddressNewActivity.class);
				intent.putExtra("data", item);
				mActivity.startActivity(intent);
			}
		});
		return conventView;
	}

	class ViewHolder {
		LinearLayout layout;
		TextView name;
		TextView phone;
		TextView content;
		com.duobgo.ui.material.views.TextView edit;
		com.duobgo.ui.material.views.TextView delete;
		CheckBox defaultvalue;
	}

	/**
	 * The progress adapter shows the submitting dialog while the request runs.
	 */
	protected void postDelete(final AddressItem item) {
		ApiParams para = new ApiParams();
		para.add("username", Session.getInstance().getAccount());
		para.add("token", Session.getInstance().getToken());
		para.add("id", item.getId());
		HttpRequest request = new HttpRequest(
				Urls.Link.ADDRESS_DELETE,
				para, getClass().getSimpleName());

		request.setResquetListener(new ProgressRequestAdaper<String>(mActivity,
				R.string.submiting) {

			@Override
			public void OnResponse(String object) throws JSONException {
				JSONObject jsonobject = new JSONObject(object);
				// On success the item leaves both the adapter and ResourceManager's list, so the
				// two stay in step; any other status only shows a failure toast.
				if (jsonobject.getInt("status") == 1) {
					remove(item);
					ResourceManager.getInstance().removeAddress(item);
					notifyDataSetChanged();
					ToastHelper
							.showLongToast(mActivity,
									R.string.accout_txt_address_delete_success);

				} else {
					ToastHelper.showLongToast(mActivity,
							R.string.accout_txt_address_delete_fail);
				}
			}
		});
		request.excuteStringRquest();
	}

	protected void postDefault(final AddressItem item) {
		ApiParams para = new ApiParams();
		para.add("username", Session.getInstance().getAccount());
		para.add("token", Session.getInstance().getToken());
		para.add("id", item.getId());
		HttpRequest request = new HttpRequest(
				Urls.Link.ADDRESS_DEFAULT,
				para, getClass().getSimpleName());

		request.setResquetListener(new ProgressRequestAdaper<String>(mActivity,
				R.string.submiting) {

			@Override
			public void OnResponse(String object) throws JSONException {
				JSONObject jsonobject = new JSONObject(object);
				if (jsonobject.getInt("status") == 1) {
					setStatus(item);
					ToastHelper
							.showLongToast(mActivity,
									R.string.accout_txt_address_default_success);
				} else {
					ToastHelper.showLongToast(mActivity,
							R.string.accout_txt_address_default_fail);
				}

			}
		});
		request.excuteStringRquest();
	}

	/**
	 * Flags are reset so exactly one item is the default. With A as the old default and C chosen
	 * from A, B, C, the flags become 0, 0, 1 and the sort yields C, A, B.
	 */
	protected void setStatus(AddressItem addressitem) {
		for (AddressItem item : mContentList) {
			item.setDefaultvalue(0);
		}
		addressitem.setDefaultvalue(1);
		Collections.sort(mContentList, new Comparator<AddressItem>() {

			@Override
			public int compare(AddressItem lhs, AddressItem rhs) {
				// Comparing rhs to lhs orders by descending flag. Collections.sort is stable, so
				// the non-default items keep their relative order.
				return Integer.compare(rhs.getDefaultvalue(), lhs.getDefaultvalue());
			}
		});
		notifyDataSetChanged();
	}
}
