/*
 * Fetches the list of problem categories once and shows their names in a ListView. Tapping a row
 * starts SubProblemActivity with that ProblemItem as the "data" extra. The request listener shows
 * the loading view while the request runs and the fail view on error. Each parsed item stores the
 * current foreign flag, so its getName returns the matching language.
 */
package com.talberel.service.module;

import com.talberel.service.common.Urls;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.talberel.service.R;
import com.talberel.service.common.AppInfo;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.common.CommonAdapter;
import com.talberel.service.common.HttpRequest;
import com.duobgo.ui.material.views.LayoutRipple;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProblemActivity extends BaseActivity {

	private LinearLayout mLoading;
	private LinearLayout mNetWorkFail;
	private ProblemAdapter mAdapter;

	private ArrayList<ProblemItem> mContent = new ArrayList<ProblemItem>();
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem);
		setTitle(getString(R.string.home_txt_problem));

		initToolbar();
		setToolBarBackgroud(getResources().getColor(
				R.color.toobar_backgroud_green));
		setToolBarTitleColor(getResources().getColor(R.color.white));
		setToolBarsetNavigationIcon(R.drawable.ic_arrow_back_white600_24dp);
		mListView = (ListView) findViewById(R.id.problem_content);
		mAdapter = new ProblemAdapter(this);
		mListView.setAdapter(mAdapter);
		mLoading = (LinearLayout) findViewById(R.id.view_loading);
		mNetWorkFail = (LinearLayout) findViewById(R.id.view_load_fail);

		requestData();
	}

	private void requestData() {
		HttpRequest request = new HttpRequest(
				Urls.Link.PROBLEM,
				getClass().getSimpleName());
		request.setResquetListener(new HttpRequest.IRequestListener<String>() {
			@Override
			public void OnResponse(String response) throws JSONException {
				// The items are handed to the adapter only when status is 1. On other statuses the
				// fail view is hidden but no rows are added.
				mContent.clear();
				mNetWorkFail.setVisibility(View.GONE);
				JSONObject jsonobject = new JSONObject(response);
				int status = jsonobject.getInt("status");
				if (status == 1) {
					String data = jsonobject.getString("data");
					JSONArray array = new JSONArray(data);
					for (int i = 0; i < array.length(); i++) {
						JSONObject jobject = array.getJSONObject(i);
						ProblemItem item = new ProblemItem();
						// The foreign flag is taken at parse time. It decides whether getName
						// returns the English name or the other name.
						item.setForign(AppInfo.isForeign());
						item.setId(jobject.getString(ProblemItem.FLAG_PROBLEM_ID));
						item.setZName(jobject.getString(ProblemItem.FLAG_PROBLEM_NAME));
						item.setEname(jobject.getString(ProblemItem.FLAG_PROBLEM_EN_NAME));
						mContent.add(item);
					}
					// notifyDataSetChanged is called after addList so the ListView draws the new
					// rows.
					mAdapter.addList(mContent);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void OnErrorResponse(VolleyError error) {
				mNetWorkFail.setVisibility(View.VISIBLE);
			}

			@Override
			public void OnPreExcute() {
				mLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void OnPostExcute() {
				mLoading.setVisibility(View.GONE);
			}
		});
		request.excuteStringRquest();
	}

	/**
	 * Being an inner class, it can call the activity's getApplicationContext and startActivity
	 * from its row clicks.
	 */
	public class ProblemAdapter extends CommonAdapter<ProblemItem> {

		public ProblemAdapter(Activity activity) {
			super(activity);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ProblemItem item = getItem(position);
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.layout_problem_list_item, parent, false);
				holder.name = (TextView) convertView
						.findViewById(R.id.problem_item_content);
				holder.layout = (LayoutRipple) convertView
						.findViewById(R.id.problem_item_layout);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.name.setText(item.getName());
			// The listener is set again on each bind so a reused row opens the item it shows now.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							SubProblemActivity.class);
					// ProblemItem is Serializable, so the whole item goes in as the extra.
					intent.putExtra("data", item);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds a row's views in the row's tag so a reused row needs no new lookups.
	 */
	class Holder {
		TextView name;
		LayoutRipple layout;
	}
}
