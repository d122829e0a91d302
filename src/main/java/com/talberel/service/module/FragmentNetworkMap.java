/*
 * Shows NetworkActivity's service points as pins on a map and centres on the user's location, or
 * on one item passed in the arguments. Tapping a pin opens a detail panel. The activity drives
 * updates through onDataChanged: a data flag rebuilds every marker, and a location flag moves the
 * location dot and, on the first fix only, the camera. Each marker carries its NetworkItem in a
 * Bundle, so onMarkerClick can get it back for showInfo, which draws a title bubble and fills the
 * panel through popupInfo.
 */
package com.talberel.service.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.talberel.service.R;
import com.talberel.service.common.AppManager;
import com.talberel.service.common.DisplayImageOption;
import com.duobgo.ui.material.views.LayoutRipple;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 
 * Description: 地图
 */
public class FragmentNetworkMap extends Fragment implements IMapDataChanged,
	BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener, BaiduMap.OnMapLoadedCallback {

    /**
     * Argument key for a NetworkItem to focus on. When it is present, initMap centres on the item,
     * onMapLoaded opens its bubble and panel, and location fixes leave the camera alone.
     */
    public static final String FLAG_ITEM_DATA = "map_item";
    /**
     * Bundle key under which each marker stores its item; onMarkerClick reads it back with the
     * same key.
     */
    private static final String FLAG_MAP_DATA = "map_data";
    // Marker 弹出框
    private FrameLayout mMapMarker;
    private InfoWindow.OnInfoWindowClickListener listener;
    private BitmapDescriptor mMapPin;
    private DisplayImageOptions mOptions;
    // 地图相关
    private MapView mMapView;
    private BaiduMap mBaiduMap;

    /**
     * Cleared by the first location update, so only that update can recentre the camera.
     */
    private boolean isFirstLoc = true; // 是否首次定位
    // 定位相关
    private BDLocation mLocation;
    private ArrayList<NetworkItem> mData;
    private NetworkActivity mActivity;

    private NetworkItem mItem;

    // 当Fragment与Activity发生关联时调用。
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (NetworkActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_baidu, container,
            false);

        mMapView = (MapView) rootview.findViewById(R.id.bmapView);
        mMapMarker = (FrameLayout) rootview.findViewById(R.id.map_marker_info);
        mActivity.setFilterVisibility(View.INVISIBLE);    
        mOptions = DisplayImageOption.createDefaultOption(R.drawable.ic_sevice_default,R.drawable.ic_sevice_default);
        mMapPin  = BitmapDescriptorFactory
                .fromResource(R.drawable.map_pin);
        // 初始化地图
        initMap();
        return rootview;

    }

    private void initMap() {
        mBaiduMap = mMapView.getMap();

        // 缩放级别
        mBaiduMap.setMapStatus(MapStatusUpdateFactory
            .newMapStatus(new MapStatus.Builder().zoom(9).build()));
        // 地图的点击事件
        mBaiduMap.setOnMarkerClickListener(FragmentNetworkMap.this);
        mBaiduMap.setOnMapClickListener(FragmentNetworkMap.this);
        mBaiduMap.setMyLocationEnabled(true);
        // Markers are drawn from whatever list the activity holds now; later data arrives through
        // onDataChanged.
        setOverLay();
        mBaiduMap.setOnMapLoadedCallback(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
        	// The item's latitude and longitude are strings, so a non-numeric value throws
        	// NumberFormatException here, during view creation.
        	mItem = (NetworkItem) (arguments.get(FLAG_ITEM_DATA));
        	 LatLng ll = new LatLng(Double.parseDouble(mItem.getLat()),
                     Double.parseDouble(mItem.getLon()));
             MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
             // 更新地图状态
             mBaiduMap.animateMapStatus(u);
        }
    }

    // 增加Marker
    private void setOverLay() {
        // Removes the existing overlays first, so each data change redraws the full list rather
        // than adding to it.
        mBaiduMap.clear();
        mData = mActivity.getContenList();
        for (int i = 0; i < mData.size(); i++) {
            NetworkItem item = mData.get(i);
            // 位置
            LatLng ll = new LatLng(Double.valueOf(item.getLat()), Double
                .valueOf(item.getLon()));
            // 图标
            OverlayOptions oeption = new MarkerOptions().position(ll)
                .icon(mMapPin).zIndex(i);
            Marker marker = (Marker) (mBaiduMap.addOverlay(oeption));
            Bundle bundle = new Bundle();
            // NetworkItem must be Serializable to go into this Bundle.
            bundle.putSerializable(FLAG_MAP_DATA, item);
            marker.setExtraInfo(bundle);
        }

    }

    // 更新定位数据
    private void setLocation() {
        mLocation = mActivity.getLocation();
        // With no location yet there is no dot and no camera move; the next FLAG_TYPE_LOCATION
        // call tries again.
        if (mLocation != null) {
            MyLocationData locData = new MyLocationData.Builder()
                .accuracy(mLocation.getRadius())
                // 方向信息，顺时针0-360
                .direction(100).latitude(mLocation.getLatitude())
                .longitude(mLocation.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

            // The camera follows only the first fix, and only when no item was passed in, so later
            // fixes never pull the view away from where the user has panned.
            if (isFirstLoc && mItem == null) {
                isFirstLoc = false;
                LatLng ll = new LatLng(mLocation.getLatitude(), mLocation
                    .getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                // 更新地图状态
                mBaiduMap.animateMapStatus(u);
            }
        }

    }

    @Override
    public void onPause() {
        // The MapView must receive the fragment's pause and resume calls itself.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // The location layer is switched off before the MapView is destroyed, and the pin bitmap
        // is recycled only after the view that showed it is gone.
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
        // 回收 bitmap 资源
        if(mMapPin !=null){
            mMapPin.recycle();
        }

    }

    @Override
    public void onDataChanged(int type) {
        // 数据变化后的更新: 1 列表数据, 2 定位
        if (type == NetworkActivity.FLAG_TYPE_DATA) {
            setOverLay();
        } else if (type == NetworkActivity.FLAG_TYPE_LOCATION) {
            setLocation();
        }

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // 获取Makrer中的信息
        NetworkItem info = (NetworkItem) marker.getExtraInfo().get(
            FLAG_MAP_DATA);
        // 在此地图中显示Marker信息
        showInfo(info, marker.getPosition());
        return true;
    }

    private void showInfo(final NetworkItem info, LatLng ll) {
        //地图弹出Marker点击事件
        TextView location = new TextView(getActivity());
        location
            .setBackgroundColor(getActivity().getResources().getColor(R.color.white));
        location.setPadding(30, 20, 30, 50);
        location.setText(info.getTitle());

        // Converts the pin position to a screen point and back, which gives the map coordinate the
        // bubble is anchored at.
        Point p = mBaiduMap.getProjection().toScreenLocation(ll);
        LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
        listener = new InfoWindow.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick() {
                // Tapping the bubble hides only the bubble and brings back the zoom controls; the
                // detail panel stays until the map itself is tapped.
                mBaiduMap.hideInfoWindow();
                mMapView.showZoomControls(true);
            }
        };
        InfoWindow mInfoWindow = new InfoWindow(
            BitmapDescriptorFactory.fromView(location), llInfo, -47, listener);
        mBaiduMap.showInfoWindow(mInfoWindow);
        popupInfo(mMapMarker, info);
        mMapView.showZoomControls(false);
        mMapMarker.setVisibility(View.VISIBLE);
    }

    /**
     * Caches the panel's child views; stored as the panel's tag, so the lookups run only on the
     * first popupInfo call.
     */
    class ViewHolder {
        LayoutRipple layout;
        TextView title;
        ImageView icon;
        TextView address;
        TextView phone;
        TextView distance;
        TextView user;
    }
    
    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping empty map closes the panel and the bubble together and restores the zoom
        // controls.
        mMapMarker.setVisibility(View.GONE);
        mBaiduMap.hideInfoWindow();
        mMapView.showZoomControls(true);
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    private void popupInfo(FrameLayout mMarkerLy, final NetworkItem item) {
        ViewHolder holder;
        if (mMarkerLy.getTag() == null) {
            holder = new ViewHolder();
            holder.layout = (LayoutRipple) mMarkerLy.findViewById(R.id.network_item_layout);
            holder.title = (TextView) mMarkerLy.findViewById(R.id.network_item_order);
            holder.icon = (ImageView) mMarkerLy.findViewById(R.id.network_item_icon);
            holder.phone = (TextView) mMarkerLy.findViewById(R.id.network_item_phone);
            holder.address = (TextView) mMarkerLy.findViewById(R.id.network_item_info);
            holder.distance =(TextView) mMarkerLy.findViewById(R.id.network_item_status);
            holder.user = (TextView) mMarkerLy.findViewById(R.id.network_item_user);
            mMarkerLy.setTag(holder);
        }
        holder = (ViewHolder) mMarkerLy.getTag();
        holder.title.setText(item.getTitle());
        holder.address.setText(item.getAddress());
        holder.phone.setText(item.getContactPhone());
        holder.distance.setText(String.valueOf(item.getDistance()));
        holder.user.setText(item.getUser());
        // Only in select mode does the panel get a click handler. It puts the item under
        // network_item_data, sets RESULT_OK and finishes the activity through AppManager.
        if(mActivity.isSelect()){
            holder.layout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("network_item_data", item);
                    mActivity.setResult(Activity.RESULT_OK,intent);
                    AppManager.getInstance().finishActivity(mActivity);
                    
                }
            });
        }
        ImageLoader.getInstance().displayImage(item.getIcon(), holder.icon, mOptions);
    
    }

	@Override
	public void onMapLoaded() {
        // Runs when the map reports it has loaded. The camera was already centred on mItem in
        // initMap, so this only opens its bubble and panel.
        if (mItem != null) {
            LatLng ll = new LatLng(
                    Double.parseDouble(mItem.getLat()),
                    Double.parseDouble(mItem.getLon()));          
            showInfo(mItem, ll);
        }
		
	}

}
