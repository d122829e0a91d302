/*
 * Lists the sub-questions of one problem passed in the intent and opens a web page for the one
 * tapped. onCreate reads the ProblemItem extra, styles the toolbar with its name, binds a
 * ProblemAdapter to the list and calls requestData. The request listener toggles the loading and
 * failure views and parses the JSON reply into SubProblemItem rows for the adapter. Each row's
 * click builds a web URL from the item's id and starts WebActivity.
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
import com.talberel.service.common.ApiParams;
import com.talberel.service.common.AppInfo;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.common.CommonAdapter;
import com.talberel.service.common.HttpRequest;
import com.talberel.service.common.WebActivity;
import com.duobgo.ui.material.views.LayoutRipple;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubProblemActivity extends BaseActivity {
	private ArrayList<SubProblemItem> mContent=new ArrayList<SubProblemItem>();
	private ListView mListView;
	private ProblemAdapter mAdapter;
	private LinearLayout mLoading,mNetWorkFail;
	private ProblemItem mItem;
	public static final String FLAG_DATA_ID="data";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem);
		setTitle(getString(R.string.home_txt_problem));
		initToolbar();
		// Without the ProblemItem extra there is no id to request, so the activity closes before
		// any view setup or network call.
		mItem=(ProblemItem) getIntent().getSerializableExtra(FLAG_DATA_ID);
		if(mItem==null){
			finish();
			return;
		}
		setToolBarBackgroud(getResources().getColor(R.color.toobar_backgroud_green));
		setToolBarTitleColor(getResources().getColor(R.color.white));
		setToolBarsetNavigationIcon(R.drawable.ic_arrow_back_white600_24dp);
		setToolBarTitle(mItem.getName());
		mListView=(ListView) findViewById(R.id.problem_content);
		mAdapter=new ProblemAdapter(this);
		mListView.setAdapter(mAdapter);
		mLoading=(LinearLayout) findViewById(R.id.view_loading);
		mNetWorkFail=(LinearLayout) findViewById(R.id.view_load_fail);
		requestData();
	}
	

	
	
	private void requestData(){
		ApiParams para=new ApiParams();
		para.add("id", mItem.getId());
		// Sends "2" when AppInfo.isForeign() is true and "1" otherwise, alongside the parent
		// problem's id.
		para.add("domestic", AppInfo.isForeign()?"2":"1");
		String url=Urls.Link.PROBLEM_SUB;
		HttpRequest reqeust=new HttpRequest(url, para, this.getClass().getSimpleName());
		reqeust.setResquetListener(new HttpRequest.IRequestListener<String>() {
			
			@Override
			public void OnResponse(String object) throws JSONException {
				// The buffer is emptied and the failure view hidden on every reply, before the
				// body is parsed; a status other than 1 adds nothing and leaves the adapter
				// untouched.
				mContent.clear();
				mNetWorkFail.setVisibility(View.GONE);
				JSONObject jsonobject=new JSONObject(object);
				if(jsonobject.getInt("status")==1){
					String data=jsonobject.getString("data");
					JSONArray array=new JSONArray(data);
					for(int i=0;i<array.length();i++){
						JSONObject jobject=array.getJSONObject(i);
						SubProblemItem item=new SubProblemItem();
						// getString throws JSONException if a row lacks "id" or "subQuestionName",
						// so rows already collected never reach the adapter because addList is
						// skipped.
						item.setId(jobject.getString(SubProblemItem.FLAG_PROBLEM_ID));
						item.setName(jobject.getString(SubProblemItem.FLAG_PROBLEM_NAME));
						mContent.add(item);
					}
					mAdapter.addList(mContent);
					mAdapter.notifyDataSetChanged();
				}
				
			}
			
			@Override
			public void OnPreExcute() {
				mLoading.setVisibility(View.VISIBLE);			
			}
			
			@Override
			public void OnPostExcute() {
				mLoading.setVisibility(View.GONE);
				
			}
			
			@Override
			public void OnErrorResponse(VolleyError error) {
				mNetWorkFail.setVisibility(View.VISIBLE);
				
			}
		});	
		reqeust.excuteStringRquest();
		
	}
	
	
	
	/**
	 * Caches a row's views in the row's tag so that recycled rows skip findViewById.
	 */
	class Holder{
		TextView name;
		LayoutRipple layout;
	}
	public class ProblemAdapter extends CommonAdapter<SubProblemItem>{

		public ProblemAdapter(Activity activity) {
			super(activity);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Holder holder;
			final SubProblemItem  item=(SubProblemItem) getItem(position);
			// A null convertView means there is no row to recycle, so one is inflated and its
			// views cached; otherwise the cached Holder is reused.
			if(convertView==null){
				holder=new Holder();
				convertView=LayoutInflater.from(mActivity).inflate(R.layout.layout_problem_list_item, parent, false);
				holder.name=(TextView) convertView.findViewById(R.id.problem_item_content);
				holder.layout=(LayoutRipple) convertView.findViewById(R.id.problem_item_layout);
				convertView.setTag(holder);
			}else{
				holder=(Holder) convertView.getTag();
			}		
			
			holder.name.setText(item.getName());
			// The listener is set on every bind, not only on inflation, because a recycled row now
			// shows a different item and must capture that item's id.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getApplicationContext(),WebActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("web_title", getString(R.string.home_txt_problem));
					// The base URL is picked by AppInfo.isForeign() and the item id is appended as
					// is; for id "12" the URL is that base followed by "12".
					bundle.putString("web_url", new StringBuilder().append(AppInfo.isForeign()?Urls.Link.PROBLEM_ITEM_EN_URL:Urls.Link.PROBLEM_ITEM_URL).append(item.getId()).toString());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			return convertView;
		}
		
	}
	
	public class SubProblemItem{
		private String id,name;
		/**
		 * JSON keys read from each element of the reply's "data" array.
		 */
		public static final String FLAG_PROBLEM_ID="id";
		public static final String FLAG_PROBLEM_NAME="subQuestionName";
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		
	}
}
