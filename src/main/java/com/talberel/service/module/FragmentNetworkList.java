/*
 * Shows the service points held by NetworkActivity as a pull-to-refresh list and keeps it in step
 * through onDataChanged, which receives a type flag. A pull asks the activity to reload. A data
 * flag pushes the activity's list into the adapter, a location flag re-sorts it, and a refresh
 * flag closes the pull spinner.
 */
package com.talberel.service.module;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talberel.service.R;
import com.talberel.service.common.AppInfo;
import com.duobgo.ui.pulltorefresh.PullToRefreshBase;
import com.duobgo.ui.pulltorefresh.PullToRefreshListView;

/**
 * 
 *Description: 网点列表
 */
public class FragmentNetworkList extends Fragment implements IMapDataChanged, PullToRefreshBase.OnRefreshListener<ListView>{

    private NetworkActivity mActivity;
    private PullToRefreshListView mPullRefreshListView;
    private ListView mActualListView;
    private NetworkAdapter mAdapter;
    
    // 当Fragment与Activity发生关联时调用。
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set by a cast, so the host must be NetworkActivity; its isSelect value is passed into
        // the adapter when the view is created.
        mActivity = (NetworkActivity) activity;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_network_list,
            container, false);
        
        //初始化
        mPullRefreshListView = (PullToRefreshListView) rootview.findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setOnRefreshListener(this);
        
        mActualListView = mPullRefreshListView.getRefreshableView();
        
        // 初始化列表数据
        mAdapter = new NetworkAdapter(getActivity(), mActivity.isSelect());
        mActualListView.setAdapter(mAdapter);
        
        //筛选按钮可见
        if(!AppInfo.isForeign()){
            mActivity.setFilterVisibility(View.VISIBLE); 
        }
        

        // Data loaded before this view existed has no adapter to go into, so it is pushed in here
        // directly.
        if (!mActivity.getData().isEmpty()) {
            // 如果列表中有数据
            onDataChanged(NetworkActivity.FLAG_TYPE_DATA);
        }  
        
        return rootview;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The spinner keeps turning until onDataChanged is called with FLAG_TYPE_REFRESH.
        mActivity.requestData(false);
        
    }
    
    @Override
    public void onDataChanged(int type) {
        // 1: 列表数据变化, 2: 定位变化, 3: 刷新完成
        if (type == NetworkActivity.FLAG_TYPE_DATA) {
            mAdapter.addList(mActivity.getData());
            mAdapter.notifyDataSetChanged();
        } else if (type == NetworkActivity.FLAG_TYPE_LOCATION) {
            mAdapter.sort(mActivity.getLocation());
            mAdapter.notifyDataSetChanged();
        }else if (type == NetworkActivity.FLAG_TYPE_REFRESH) {
            mPullRefreshListView.onRefreshComplete();
        }
        
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
