/*
 * Shows one fixed point on a Baidu map. initWidget finds the MapView, and the host must then call
 * init with the coordinates. init hides a map overlay child, turns off zoom controls, rotation,
 * overlook and the compass, and sets zoom 15. Once the map reports loaded, it adds a marker built
 * from item_marker and animates the camera to it.
 */
package com.brimefen.portal.lty.delegate;

import android.view.View;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseDelegate;

/**
 * 位置
 */
public class ViewLocationDelegate extends BaseDelegate {

    /**
     * Assigned in initWidget, so init must not be called before initWidget has run.
     */
    public MapView mMapView;
    private BaiduMap mBaiduMap;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_view_location;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mTvTitle.setText("位置信息");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setVisibility(View.INVISIBLE);
        mMapView = get(R.id.mapview);
    }

    /**
     * Takes longitude first. LatLng below takes latitude first, so the order is swapped there.
     */
    public void init(final double longitude, final double latitude) {
        try {
            // Hides the map's second child if it is an ImageView or ZoomControls. Any exception is
            // printed, and setup continues.
            View child = mMapView.getChildAt(1);
            if (child != null
                    && (child instanceof ImageView || child instanceof ZoomControls)) {
                child.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 隐藏缩放控件
        mMapView.showZoomControls(false);
        // 百度地图对象
        mBaiduMap = mMapView.getMap();
        // 得到ui配置对象
        UiSettings mUiSettings = mBaiduMap.getUiSettings();
        // 禁止地图旋转
        mUiSettings.setRotateGesturesEnabled(false);
        // 禁止俯视手势
        mUiSettings.setOverlookingGesturesEnabled(false);
        // 隐藏默认指南针
        mUiSettings.setCompassEnabled(false);

        // Zoom is set before loading finishes, so the later center animation keeps level 15.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15);
        // 控制地图缩放等级
        mBaiduMap.setMapStatus(msu);

        // Adding the marker waits for this callback. The inflated marker view is turned into a
        // bitmap icon at zIndex 5, and then the camera pans to the point.
        mBaiduMap
                .setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        View v = getActivity().getLayoutInflater().inflate(
                                R.layout.item_marker, null);
                        BitmapDescriptor marker = BitmapDescriptorFactory
                                .fromView(v);
                        LatLng l = new LatLng(latitude, longitude);
                        OverlayOptions option = new MarkerOptions().position(l)
                                .icon(marker).zIndex(5);
                        mBaiduMap.addOverlay(option);
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                                .newLatLng(l));
                    }
                });
    }
}
