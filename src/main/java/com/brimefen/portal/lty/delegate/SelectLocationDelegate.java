/*
 * Lets the user pick a place on a Baidu map and returns it to the calling activity. init sets up
 * the map, list adapter, status listener and location client. The first location fix recenters the
 * map, unless a non-empty area was given, in which case the map centers on that area's geocoded
 * location once the map loads. Each finished pan reverse-geocodes the new center and refills the
 * list with a current-location entry plus nearby POIs. Confirming reverse-geocodes the chosen row
 * and finishes with that result.
 */
package com.brimefen.portal.lty.delegate;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.util.HandlerUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.widget.EmptyLayout;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class SelectLocationDelegate extends BaseDelegate implements View.OnClickListener {
    private EmptyLayout mEmptyLayout;
    private MapView mMapView;
    private ListView listView;
    private BaiduMap mBaiduMap;
    /**
     * The last map status whose center was searched. hasChanged compares against it to skip repeat
     * searches and to drop stale reverse-geocode results.
     */
    private MapStatus mMapStatus;
    /**
     * Shared by the pan search and the confirm step. Each replaces the result listener on it, so
     * the listener set last receives the results.
     */
    private GeoCoder geoCoder;
    /**
     * 定位地址获取信息
     */
    private List<PoiInfo> poiAddrInfos = new ArrayList<PoiInfo>();
    /**
     * 列表选择item
     */
    private int selectedPos = -1;
    /**
     * 是否是在点击item时，引起的地图缩放等
     */
    private boolean isSelected;
    /**
     * 百度地图定位相关
     */
    private BitmapDescriptor mCurrentMarker;
    private LocationClient mLocationClient;
    private SelectLocationAdapter mListAdapter;
    /**
     * 是否是初次定位
     */
    private volatile boolean isFirstLocation = true;
    /**
     * Name of the first list entry that is built locally. Rows with this name show coordinates
     * instead of an address, and confirming such a row keeps the reverse-geocoded result
     * unchanged.
     */
    public static final String CURRENT_LOCATION = "当前位置";
    /**
     * Area passed to init. When it is non-empty, the map centers on its geocoded location after
     * loading, instead of on the first location fix.
     */
    private String mArea;
    /**
     * A separate coder for the area lookup, so its listener never replaces geoCoder's
     * reverse-geocode listener.
     */
    private GeoCoder areaGeoCoder;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_select_location;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mTvTitle.setText("选择位置");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setText("确定");

        mMapView = get(R.id.mapview);
        listView = get(R.id.lv);
        mEmptyLayout = get(R.id.empty_layout);
        mEmptyLayout.dismiss();

        setOnClickListener(this, R.id.tv_right);
    }

    /**
     * Depends on init having created mBaiduMap and mLocationClient. The isStarted check avoids
     * starting the client a second time.
     */
    public void onResume() {
        mMapView.onResume();

        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        if (!mLocationClient.isStarted())
            mLocationClient.start();
    }

    public void onPause() {
        mMapView.onPause();

        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mLocationClient.stop();
    }

    /**
     * Releases the marker bitmap and both coders before the map view. mMapView is then set to
     * null, and the location listener checks for that so a late fix does nothing.
     */
    @Override
    public void onDestroy() {
        if (mCurrentMarker != null)
            mCurrentMarker.recycle();

        if (areaGeoCoder != null) {
            areaGeoCoder.destroy();
        }

        if (geoCoder != null) {
            geoCoder.destroy();
        }

        mMapView.onDestroy();
        mMapView = null;
    }

    /**
     * Must run after initWidget and before onResume, since it uses listView and mMapView bound
     * there and creates the map and location client that onResume uses.
     */
    public void init(String area) {
        mArea = area;

        mListAdapter = new SelectLocationAdapter(listView, poiAddrInfos, R.layout.item_mylocation);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A tap only moves the map and redraws the highlight. isSelected tells the status
                // listener to skip the reverse geocode this pan would trigger, which keeps the
                // list and the selection intact.
                selectedPos = position;
                PoiInfo poiInfo = poiAddrInfos.get(position);
                mListAdapter.notifyDataSetChanged();
                MapStatusUpdate u = MapStatusUpdateFactory
                        .newLatLng(poiInfo.location);
                mBaiduMap.animateMapStatus(u);
                isSelected = true;
            }
        });
        geoCoder = GeoCoder.newInstance();
        // 隐藏地图的第二个子控件（logo 或缩放控件）
        try {
            View child = mMapView.getChildAt(1);
            if (child != null
                    && (child instanceof ImageView || child instanceof ZoomControls)) {
                child.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        mMapView.showZoomControls(false);

        mBaiduMap = mMapView.getMap();
        UiSettings mUiSettings = mBaiduMap.getUiSettings();
        // 禁止旋转
        mUiSettings.setRotateGesturesEnabled(false);
        // 禁止3D视角
        mUiSettings.setOverlookingGesturesEnabled(false);
        // 指南针
        mUiSettings.setCompassEnabled(false);

        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
        mBaiduMap.setMapStatus(msu);

        //地图状态变化监听
        initStatusChangedListener();

        //初始化我的位置
        initMyLocation();

        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // A non-empty area takes priority over the location fix. isFirstLocation is
                // cleared so that the first fix no longer recenters the map.
                if (!TextUtils.isEmpty(mArea)) {
                    isFirstLocation = false;
                    locationToSelectArea(mArea);
                }
            }
        });

    }

    /**
     * 将地图显示工作区域
     *
     * @param area 工作区域
     */
    private void locationToSelectArea(String area) {
        // Any earlier area lookup is destroyed first, so only the latest area's result can move
        // the map.
        if (areaGeoCoder != null) {
            areaGeoCoder.destroy();
            areaGeoCoder = null;
        }

        areaGeoCoder = GeoCoder.newInstance();
        areaGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                animateMap(MapStatusUpdateFactory.newLatLng(geoCodeResult.getLocation()));
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

            }
        });

        // The same area string is used as both the city and the address of the geocode request.
        areaGeoCoder.geocode(new GeoCodeOption().city(area).address(area));
    }

    /**
     * 地图状态变化结束后搜索新中心点附近的位置
     */
    private void initStatusChangedListener() {
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                KJLoger.debug("onMapStatusChangeFinish() called with: " + "mapStatus = [" + mapStatus + "]");
                // Consumes the flag set by a list tap, so exactly one status-change finish is
                // skipped per tap.
                if (isSelected) {
                    isSelected = false;
                    return;
                }

                // Example: on the first finish mMapStatus is null, so hasChanged returns true and
                // a search starts. A later finish at the same center starts nothing.
                boolean changed = hasChanged(mMapStatus, mapStatus);
                if (changed) {
                    mMapStatus = mapStatus;
                    searchGeoResult(mapStatus);
                }
            }
        });
    }

    /**
     * 对地图中心点发起反Geo搜索
     *
     * @param mapStatus 当前地图状态
     */
    private void searchGeoResult(MapStatus mapStatus) {
        // The list is about to be replaced, so an old index would point at a different entry.
        selectedPos = -1;
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        // 反Geo搜索
        geoCoder.setOnGetGeoCodeResultListener(new MyOnOnGetGeoCoderResultListener(mapStatus));
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mapStatus.target));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                // selectedPos is -1 after every new search. The size check guards against an index
                // left over from a longer list.
                if (selectedPos == -1 || selectedPos >= poiAddrInfos.size()) {
                    ToastUtil.showToast("请选择位置");
                } else {
                    PoiInfo value = poiAddrInfos.get(selectedPos);
                    if (value == null || value.location == null) {
                        ToastUtil.showToast("位置信息有误，请重新选择");
                    } else {
                        // 发起反编码请求
                        mTvRight.setEnabled(false);
                        // The confirm button stays disabled until the result arrives, so repeated
                        // taps cannot start overlapping requests. It is re-enabled only on
                        // failure.
                        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(value.location));
                        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                            @Override
                            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                            }

                            @Override
                            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                                if (reverseGeoCodeResult != null
                                        && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                                    Intent data = new Intent();
                                    try {
                                        // For a POI row, the field b of the result is overwritten
                                        // with the POI's own address through reflection. The
                                        // current-location row keeps the reverse-geocoded value.
                                        // If the field is missing or cannot be accessed, the error
                                        // is logged and the unmodified result is still returned.
                                        if (!CURRENT_LOCATION.equals(value.name)) {
                                            Field field = ReverseGeoCodeResult.class.getDeclaredField("b");//address
                                            KJLoger.debug("ReverseGeoCodeResult->field:" + field.getName());
                                            field.setAccessible(true);
                                            field.set(reverseGeoCodeResult, value.address);
                                        }
                                    } catch (NoSuchFieldException e) {
                                        e.printStackTrace();
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    }
                                    // The caller receives the whole ReverseGeoCodeResult under
                                    // key_location with RESULT_OK, and then this screen finishes.
                                    data.putExtra("key_location", reverseGeoCodeResult);
                                    getActivity().setResult(Activity.RESULT_OK, data);
                                    getActivity().finish();
                                } else {
                                    ToastUtil.showToast("位置信息有误，请重新选择");
                                    // The coder is replaced after this destroy, because a second
                                    // confirm and the status listener both reuse geoCoder.
                                    geoCoder.destroy();
                                    geoCoder = GeoCoder.newInstance();
                                    mTvRight.setEnabled(true);
                                }
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Result listener for one pan search. It holds the status that the search was issued for.
     */
    private class MyOnOnGetGeoCoderResultListener implements OnGetGeoCoderResultListener {
        private MapStatus mapStatus;

        public MyOnOnGetGeoCoderResultListener(MapStatus mapStatus) {
            this.mapStatus = mapStatus;
        }

        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            //只处理与当前地图状态对应的搜索结果
            boolean changed = hasChanged(mMapStatus, mapStatus);
            // A result whose status no longer matches mMapStatus comes from an earlier pan and is
            // dropped. The loading state is left for the newer search to clear.
            if (!changed) {
                mapStatus = mMapStatus;
                // The list always starts with a current-location entry at the searched center, so
                // index 0 can be selected even when the search fails or finds no POIs.
                PoiInfo info = new PoiInfo();
                info.location = mapStatus.target;
                info.name = CURRENT_LOCATION;
                poiAddrInfos.clear();
                poiAddrInfos.add(info);
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    List<PoiInfo> poiList = result.getPoiList();
                    // A null POI list is treated as empty, so only the current-location entry
                    // remains.
                    if (poiList == null) {
                        poiList = new ArrayList<>(0);
                    }
                    poiAddrInfos.addAll(poiList);
                }
                mListAdapter.notifyDataSetChanged();
                mEmptyLayout.dismiss();
            }

        }
    }

    /**
     * 初始化定位相关
     */
    private void initMyLocation() {
        // 定位初始化
        mLocationClient = new LocationClient(getActivity());
        // Only the listener and options are set here. The client is started in onResume and
        // stopped in onPause.
        mLocationClient.registerLocationListener(myLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setAddrType("all");//返回的定位结果包含地址信息
        option.setCoorType("bd09ll");//设置坐标类型
        option.setPriority(1);

        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
    }

    /**
     * 百度定位监听器
     */
    private BDLocationListener myLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // mMapView is null after onDestroy, so fixes that arrive later are ignored.
            if (location != null && mMapView != null) {
                LatLng locationLatLng = new LatLng(location.getLatitude(),
                        location.getLongitude());
                View v = getActivity().getLayoutInflater().inflate(R.layout.item_marker, null);
                v.setBackgroundResource(R.drawable.icon_geo);
                // Each fix inflates a new marker view and adds a new overlay. mCurrentMarker keeps
                // only the latest descriptor, which onDestroy recycles.
                mCurrentMarker = BitmapDescriptorFactory.fromView(v);
                // 添加marker
                mBaiduMap.addOverlay(new MarkerOptions().position(locationLatLng).icon(mCurrentMarker).zIndex(5));

                // Only the first fix recenters the map. Later fixes just add markers, so they do
                // not undo the user's panning.
                if (isFirstLocation) {
                    isFirstLocation = false;
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(locationLatLng);
                    animateMap(u);
                }

            }
        }
    };

    /**
     * 执行动画
     *
     * @param u 地图状态更新
     */
    private void animateMap(final MapStatusUpdate u) {
        // Runs on the UI thread after 500 ms. The checks skip the animation if the screen has
        // started closing or the map was never set up.
        HandlerUtil.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                if (getActivity().isFinishing() || mBaiduMap == null || u == null) {
                    return;
                }
                mBaiduMap.animateMapStatus(u);
            }
        }, 500);
    }

    @NonNull
    private StringBuffer getLocationBuffer(BDLocation location) {
        StringBuffer sb = new StringBuffer(256);
        sb.append("time : ");
        sb.append(location.getTime());
        sb.append("\nerror code : ");
        sb.append(location.getLocType());
        sb.append("\nlatitude : ");
        sb.append(location.getLatitude());
        sb.append("\nlontitude : ");
        sb.append(location.getLongitude());
        sb.append("\nradius : ");
        sb.append(location.getRadius());
        if (location.getLocType() == BDLocation.TypeGpsLocation) {
            sb.append("\nspeed : ");
            sb.append(location.getSpeed());
            sb.append("\nsatellite : ");
            sb.append(location.getSatelliteNumber());
        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
            sb.append("\naddr : ");
            sb.append(location.getAddrStr());
        }
        return sb;
    }

    /**
     * 定位地址是否改变
     *
     * @param mapStatus1 原先地址
     * @param mapStatus2 新地址
     */
    public static boolean hasChanged(MapStatus mapStatus1, MapStatus mapStatus2) {
        // A missing status on either side counts as changed, so the first search always runs.
        if (mapStatus1 == null || mapStatus2 == null) {
            return true;
        }

        // Centers are compared by exact double equality. A zoom change that keeps the same center
        // counts as unchanged and triggers no new search.
        return mapStatus1.target.latitude != mapStatus2.target.latitude ||
                mapStatus1.target.longitude != mapStatus2.target.longitude;
    }

    /**
     * 转换
     *
     * @param d     需要转换的 double
     * @param scale 保留几位小数
     * @return 返回转换后的 double
     */
    private double format(double d, int scale) {
        // Converts the double exactly, then rounds half up. Example: 116.404 with scale 2 gives
        // 116.40, and 39.987 gives 39.99.
        BigDecimal bd2 = new BigDecimal(d);
        return bd2.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private class SelectLocationAdapter extends KJAdapter<PoiInfo> {

        public SelectLocationAdapter(AbsListView view, Collection<PoiInfo> mDatas, int itemLayoutId) {
            super(view, mDatas, itemLayoutId);
            // The adapter installs itself on the list view, so building it in init is enough to
            // bind the list.
            view.setAdapter(this);
        }

        @Override
        public void convert(AdapterHolder helper, PoiInfo item, boolean isScrolling, int position) {
            // The highlight follows selectedPos, so notifyDataSetChanged redraws it after a tap or
            // after a search resets the selection.
            if (selectedPos == position) {
                helper.getView(R.id.ll).setBackgroundResource(R.drawable.choose_item_right);
            } else {
                helper.getView(R.id.ll).setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            }

            TextView tv1 = helper.getView(R.id.tv1);
            TextView tv2 = helper.getView(R.id.tv2);
            tv1.setText(item.name);

            // The current-location entry is built with no address, so its coordinates are shown
            // instead, rounded to two decimals with longitude first.
            if (CURRENT_LOCATION.equals(item.name)) {
                tv2.setText("经度:" + format(item.location.longitude, 2) + " " +
                        "纬度:" + format(item.location.latitude, 2));
            } else {
                tv2.setText(item.address);
            }
        }
    }
}
