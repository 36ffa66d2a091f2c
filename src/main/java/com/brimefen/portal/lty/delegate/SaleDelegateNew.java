/*
 * Shows sale listings from a paged HTTP query as a pull-to-refresh list and as Baidu map markers,
 * with extra gray markers for planting records that have no listing. refresh() or the footer sets
 * pageReq and calls fetchInfos(), then saleInfoQury(); the callback appends results to
 * saleInfoQryList, which feeds both the adapter and addSaleInfoOverlay(). isLoading, pageReq and
 * mPendingParams are shared by every load path, and a reply whose parameters no longer match the
 * current filters is dropped. onFirst() must run first; onVisible()/onInVisible() start and stop
 * the map and location client, and onDestroy() releases them. An EventBus area-change event
 * reloads at once, or on the next onVisible() if the view is hidden.
 */
package com.brimefen.portal.lty.delegate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.kymjs.frame.view.AppDelegate;
import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.config.ConfigHelper;
import com.brimefen.portal.lty.intf.BuyOrSaleListener;
import com.brimefen.portal.lty.intf.SearchHelpListener;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.ConfigResp;
import com.brimefen.portal.lty.resp.SaleInfoQryResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.SaleInfoActivity;
import com.brimefen.portal.lty.ui.activity.UserDetailActivity;
import com.brimefen.portal.lty.util.DateUtil;
import com.brimefen.portal.lty.util.HttpParamsUtil;
import com.brimefen.portal.lty.util.KeyBoardUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.widget.EmptyLayout;
import com.brimefen.portal.lty.widget.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SaleDelegateNew extends AppDelegate {
    private UserInfoUtil userInfoUtil = UserInfoUtil.getInstance();
    /**
     * Limits how many same-position listings getSameLocationInfos gathers for one marker's info
     * window; the window has three rows (tv, tv2, tv3).
     */
    public static final int MAX_SAME_LOCATION_ITEM_SHOW = 3;
    /**
     * Page size sent as page_num; a reply with fewer items than this turns off footer loading,
     * since no further page is expected.
     */
    private static final int PAGE_NUM = 20;
    private LinearLayout mMLlFb;
    public RelativeLayout mRlList;
    private PullToRefreshView mPullToRefreshView;

    private MapView mMapView;
    private ListView mListView;
    private EmptyLayout mEmptyLayout;
    private BaiduMap mBaiduMap;
    private LocationClient mLocationClient;
    /**
     * Becomes true once the map has been panned to a marker, a geocoded area or the first location
     * fix; after that, location fixes add their marker but no longer recenter the map.
     */
    private boolean hasMoveTo;
    private KJBitmap kjBitmap;
    /**
     * 1-based page index sent as page_req. refresh() resets it to 1, the footer raises it, and
     * failed, empty or dropped loads lower it again.
     */
    private int pageReq;
    private SaleInfoQryAdapter saleInfoQryAdapter;
    /**
     * Shared by the adapter, by marker drawing and by same-location lookup; it is cleared on
     * refresh and grows by one page per successful load.
     */
    private List<SaleInfoQryResp.SaleInfoQry> saleInfoQryList;
    /**
     * Coordinates are kept as strings and sent as-is in every query; onFirst() turns a missing
     * value into "".
     */
    private String mLatitude;
    private String mLongitude;
    private GeoCoder geoCoder;
    private SearchHelpListener mSearchHelpListener;
    /**
     * Replaced by each successful reply and then pruned in place by resetNoPubList() before its
     * markers are drawn.
     */
    private List<SaleInfoQryResp.NoPub> noPubList;
    /**
     * Icon and position of the device's own location marker; both must be set before refresh() and
     * addSaleInfoOverlay() redraw it after clearing the map.
     */
    private BitmapDescriptor mCurrentMarker;
    private LatLng mLocationLatLng;
    private Map<Integer, BitmapDescriptor> mIconMarkers = new HashMap<>();//供应
    private Map<Integer, BitmapDescriptor> mIconMarkers2 = new HashMap<>();//种植
    /**
     * Rebuilt on every overlay redraw and recycled in onDestroy().
     */
    private BitmapDescriptor mIconMaker;
    /**
     * 16sp in pixels, written into the info-window HTML for the highlighted value.
     */
    private int _16sp;
    /**
     * 25dp in pixels; passed negated as the InfoWindow y offset so the window appears above the
     * marker's anchor.
     */
    private int infoWindowOffset;

    @Override
    public int getRootLayoutId() {
        // Used by AppDelegate to inflate the root view; initWidget() looks up its children by id.
        return R.layout.fragment_sale;
    }

    @Override
    public void initWidget() {
        // Runs super first so the root view exists before get(...) looks up children.
        super.initWidget();
        mMapView = get(R.id.mapview);
        mMLlFb = get(R.id.ll_fb);
        mRlList = get(R.id.rl_list);
        mPullToRefreshView = get(R.id.pullToRefreshView);
        mListView = get(R.id.lv);
        mEmptyLayout = get(R.id.empty_layout);
    }

    public void onFirst() {
        // Pixel sizes depend on the activity's display metrics, so they are computed here and not
        // at field initialisation.
        _16sp = DensityUtils.sp2px(getActivity(), 16);
        infoWindowOffset = DensityUtils.dip2px(getActivity(), 25);
        try {
            // Each coordinate is read in its own try so a failure reading one still lets the other
            // be read; a missing value becomes "" so the query builder always receives a string.
            mLongitude = userInfoUtil.getUserRealTimeLocationMap().get("longitude");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mLongitude == null)
            mLongitude = "";
        try {
            mLatitude = userInfoUtil.getUserRealTimeLocationMap().get("latitude");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mLatitude == null)
            mLatitude = "";
        kjBitmap = new KJBitmap();

        // 去掉mapView自带的放大缩小控件
        // remove the zoom control of mapView
        try {
            // Child index 1 of the MapView is treated as the built-in zoom control; it is hidden
            // only when it is an ImageView or ZoomControls, so any other child at that index is
            // left visible.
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
        // Rotation, tilt and the compass are turned off, so the map stays flat and north-up.
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setOverlookingGesturesEnabled(false);
        mUiSettings.setCompassEnabled(false);
        // Starts at zoom level 14; later camera moves change only the centre, not the zoom.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14);
        mBaiduMap.setMapStatus(msu);
        // The list and its adapter are set up before the location client and listeners, because a
        // location fix or marker click can read saleInfoQryList.
        initListView();
        initMyLocation();
        initMarkerClickEvent();
        initMapClickEvent();

        mMLlFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hosting activity must implement BuyOrSaleListener; any other activity makes
                // this click throw at runtime.
                if (!(getActivity() instanceof BuyOrSaleListener))
                    throw new RuntimeException("your activity must impl " + BuyOrSaleListener.class.getName());
                BuyOrSaleListener listener = (BuyOrSaleListener) getActivity();
                listener.buyOrSale();
            }
        });
        // Registered last so area-change events arrive only after the map and list exist;
        // onDestroy() unregisters.
        EventBus.getDefault().register(this);
    }

    private void initMarkerClickEvent() {
        // Markers carry a Bundle: "noPub" for planting markers and "info" for sale markers. The
        // own-location marker has none, so that click returns false and is left to the map's
        // default handling.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            // One listener shared by all info-window rows. A row's tag chooses the action: a
            // SaleInfoQry opens its detail screen, a String user id opens the user profile, and a
            // null tag (a hidden row) does nothing.
            public View.OnClickListener mOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag != null) {
                        final Activity activity = getActivity();
                        if (tag instanceof SaleInfoQryResp.SaleInfoQry) {
                            SaleInfoQryResp.SaleInfoQry infoQry = (SaleInfoQryResp.SaleInfoQry) tag;
                            Intent intent = new Intent(activity, SaleInfoActivity.class);
                            intent.putExtra("info_id", infoQry.getInfo_id());
                            intent.putExtra("user_id", infoQry.getSale_user_id());
                            UIHelper.showActivity(activity, intent);
                        } else if (tag instanceof String) {
                            String userId = (String) v.getTag();
                            if (TextUtils.isEmpty(userId)) {
                                ToastUtil.showToast("用户信息有误");
                            } else {
                                // A guest is sent to login with request code 1215 instead of the
                                // profile; an empty user id only shows a toast.
                                if (!UserInfoUtil.getInstance().getLoginState()) {
                                    UIHelper.startActivityForLoginResult((BaseActivity) getActivity(), 1215);
                                } else {
                                    Intent intent = new Intent(activity, UserDetailActivity.class);
                                    intent.putExtra("key_user_id", userId);
                                    activity.startActivity(intent);

                                }
                            }
                        }
                    }
                }
            };

            @Override
            public boolean onMarkerClick(Marker marker) {
                Bundle extraInfo = marker.getExtraInfo();
                if (extraInfo == null)
                    return false;
                SaleInfoQryResp.NoPub noPub = (SaleInfoQryResp.NoPub) extraInfo.getSerializable("noPub");
                // Planting marker: up to three crops from its crop list fill the rows, and each
                // row is tagged with the owner's user id so a tap opens that user's profile.
                if (noPub != null) {//种植
                    final View view = View.inflate(getActivity(), R.layout.item_infowindow, null);
                    TextView hint = (TextView) view.findViewById(R.id.tv_hint);
                    hint.setText("种植信息:");
                    TextView location = (TextView) view.findViewById(R.id.tv);
                    TextView location2 = (TextView) view.findViewById(R.id.tv2);
                    TextView location3 = (TextView) view.findViewById(R.id.tv3);
                    getHtmlStr2(noPub.getCrops_list(), 0, location, noPub.getUser_id());
                    getHtmlStr2(noPub.getCrops_list(), 1, location2, noPub.getUser_id());
                    getHtmlStr2(noPub.getCrops_list(), 2, location3, noPub.getUser_id());
                    location.setOnClickListener(mOnClickListener);
                    location2.setOnClickListener(mOnClickListener);
                    location3.setOnClickListener(mOnClickListener);
                    LatLng ll = marker.getPosition();
                    InfoWindow mInfoWindow = new InfoWindow(view, ll, -infoWindowOffset);
                    mBaiduMap.showInfoWindow(mInfoWindow);
                    // Setting hasMoveTo here stops a later location fix from pulling the camera
                    // away from the marker the user chose.
                    if (!hasMoveTo) {
                        hasMoveTo = true;
                    }
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
                    return true;
                }
                Serializable info = extraInfo.getSerializable("info");
                if (info == null)
                    return false;
                SaleInfoQryResp.SaleInfoQry saleInfoQry = (SaleInfoQryResp.SaleInfoQry) info;
                // Sale marker: the window lists the newest listings at exactly this position,
                // because several listings can share one coordinate and would otherwise hide
                // behind one marker.
                List<SaleInfoQryResp.SaleInfoQry> list = getSameLocationInfos(saleInfoQry);
                final View view = View.inflate(getActivity(), R.layout.item_infowindow, null);
                TextView hint = (TextView) view.findViewById(R.id.tv_hint);
                hint.setText("供应:");
                TextView location = (TextView) view.findViewById(R.id.tv);
                TextView location2 = (TextView) view.findViewById(R.id.tv2);
                TextView location3 = (TextView) view.findViewById(R.id.tv3);
                getHtmlStr(list, 0, location);
                getHtmlStr(list, 1, location2);
                getHtmlStr(list, 2, location3);
                location.setOnClickListener(mOnClickListener);
                location2.setOnClickListener(mOnClickListener);
                location3.setOnClickListener(mOnClickListener);
                LatLng ll = marker.getPosition();
                InfoWindow mInfoWindow = new InfoWindow(view, ll, -infoWindowOffset);
                mBaiduMap.showInfoWindow(mInfoWindow);
                if (!hasMoveTo) {
                    hasMoveTo = true;
                }
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
                return true;
            }

            // Fills row index with the listing at that index, or hides the row and clears its tag
            // when the list has no such index; the out-of-range get throws and is caught, leaving
            // info null. Shows crop class text, price in red and count in blue.
            private void getHtmlStr(List<SaleInfoQryResp.SaleInfoQry> infos, int index, TextView location) {
                SaleInfoQryResp.SaleInfoQry info = null;
                try {
                    info = infos.get(index);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (info == null) {
                    location.setTag(null);
                    location.setText(null);
                    location.setVisibility(View.GONE);
                } else {
                    location.setTag(info);
                    location.setText(Html.fromHtml(info.getBuy_crops_class_text() + " <font font-size:" + _16sp + "px color='#FF0000'>" + UIHelper.dealWithPrice(info.getSale_price()) + "</font> <font color='#00A5FF'>" + UIHelper.dealWithNum(info.getSale_cnt()) + "</font>"));
                }
            }

            // Same as getHtmlStr for a crop row, shown as name, area in mu in red, and yield per
            // mu in blue. A null crop list also ends up as a hidden row, because the failing get
            // is caught.
            private void getHtmlStr2(List<SaleInfoQryResp.Crop> infos, int index, TextView location, String userId) {
                SaleInfoQryResp.Crop info = null;
                try {
                    info = infos.get(index);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (info == null) {
                    location.setTag(null);
                    location.setText(null);
                    location.setVisibility(View.GONE);
                } else {
                    location.setTag(userId);
                    location.setText(Html.fromHtml(info.getCrops_name() + " <font font-size:" + _16sp + "px color='#FF0000'>" + info.getPlant_area() + "亩</font> <font color='#00A5FF'> 亩产量" + UIHelper.dealWithNum(info.getMu_yield()) + "</font>"));
                }
            }
        });
    }

    /**
     * Copies the shared list so sorting does not change adapter order, sorts it by pub date
     * descending, then keeps the items whose latitude and longitude exactly equal the clicked
     * one's. Empty when nothing is loaded.
     */
    private List<SaleInfoQryResp.SaleInfoQry> getSameLocationInfos(SaleInfoQryResp.SaleInfoQry saleInfoQry) {
        ArrayList<SaleInfoQryResp.SaleInfoQry> saleInfoQries = new ArrayList<>();
        if (saleInfoQryList == null || saleInfoQryList.isEmpty())
            return saleInfoQries;
        double latitude = saleInfoQry.getLatitude();
        double longitude = saleInfoQry.getLongitude();
        ArrayList<SaleInfoQryResp.SaleInfoQry> tempList = new ArrayList<>();
        tempList.addAll(saleInfoQryList);
        Collections.sort(tempList, new Comparator<SaleInfoQryResp.SaleInfoQry>() {
            @Override
            public int compare(SaleInfoQryResp.SaleInfoQry lhs, SaleInfoQryResp.SaleInfoQry rhs) {
                // The -1 reverses compareTo, so the later pub date comes first.
                return lhs.getPub_date().compareTo(rhs.getPub_date()) * -1;//注意最后乘以-1
            }
        });
        // Adds while the result holds at most MAX_SAME_LOCATION_ITEM_SHOW items, so it can return
        // MAX_SAME_LOCATION_ITEM_SHOW + 1 items; the info window renders only indexes 0 to 2.
        for (int i = 0; i < tempList.size() && saleInfoQries.size() <= MAX_SAME_LOCATION_ITEM_SHOW; i++) {
            SaleInfoQryResp.SaleInfoQry qry = tempList.get(i);
            // Exact double equality, so only listings with identical coordinates are grouped.
            if (latitude == qry.getLatitude() && longitude == qry.getLongitude()) {
                saleInfoQries.add(qry);
            }
        }
        return saleInfoQries;
    }

    private void initMapClickEvent() {
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                return false;
            }

            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on empty map closes any open info window; POI taps are left unhandled
                // (false).
                mBaiduMap.hideInfoWindow();
            }
        });
    }

    private void initMyLocation() {
        // Only configures the client; onVisible() starts it and onInVisible() stops it, so fixes
        // arrive only while visible.
        mLocationClient = new LocationClient(getActivity());
        MyLocationListener myLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(myLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setAddrType("all");
        // bd09ll coordinates match the map's own coordinate system, so fixes can be placed as
        // markers without conversion.
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setPriority(1);
        // Requests a new fix every 10000 ms, i.e. every 10 seconds, while started.
        option.setScanSpan(10000);
        mLocationClient.setLocOption(option);
    }

    private void initListView() {
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty/error layout shows loading and retries from page 1.
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                refresh();
            }
        });
        mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A pull while a request is running just closes the pull indicator, so two
                // requests never run through this path at once.
                if (isLoading)
                    mPullToRefreshView.onHeaderRefreshComplete();
                else
                    refresh();
            }
        });

        mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                if (isLoading)
                    mPullToRefreshView.onFooterRefreshComplete();
                else {
                    // Moves to the next page before fetching; a failed, empty or dropped reply
                    // steps pageReq back, so the next pull asks for the same page.
                    pageReq++;
                    fetchInfos();
                }
            }
        });

        // The adapter holds this same list instance, so later addAll/clear calls followed by
        // notifyDataSetChanged update the list without a new adapter.
        saleInfoQryList = new ArrayList<>();
        saleInfoQryAdapter = new SaleInfoQryAdapter(mListView, saleInfoQryList);
        mListView.setAdapter(saleInfoQryAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), SaleInfoActivity.class);
                // position indexes saleInfoQryList directly, which matches adapter order because
                // the list has no header rows.
                intent.putExtra("info_id", saleInfoQryList.get(position).getInfo_id());
                intent.putExtra("user_id", saleInfoQryList.get(position).getSale_user_id());
                UIHelper.showActivity(getActivity(), intent);
            }
        });
    }

    /**
     * True from fetchInfos() until a reply is handled or endLoading() runs; it blocks refresh()
     * and both pull listeners.
     */
    private boolean isLoading;
    /**
     * The params of the latest request sent; endStaleLoading uses it to tell whether a dropped
     * reply is the one still being waited for.
     */
    private HttpParams mPendingParams;

    /** Ends a load that sends no request or whose reply is dropped, undoing the footer's page step. */
    private void endLoading() {
        mEmptyLayout.dismiss();
        // Only pages above 1 are undone; page 1 is never decremented.
        if (pageReq > 1)
            pageReq--;
        mPullToRefreshView.onHeaderRefreshComplete();
        mPullToRefreshView.onFooterRefreshComplete();
        isLoading = false;
    }

    /**
     * Called when a reply's params differ from the current filters. If the reply is for an older
     * request, a newer one is pending and owns the loading state, so nothing is reset. If it is
     * the pending request, loading ends and the empty state shows when nothing is loaded.
     */
    private void endStaleLoading(HttpParams params) {
        if (params != mPendingParams)
            return;
        endLoading();
        if (saleInfoQryList.isEmpty())
            mEmptyLayout.setErrorType(EmptyLayout.NODATA);
    }

    private void refresh() {
        // Ignored while a load is running; conditionSearch() and reload4AreaChanged() clear
        // isLoading first to force a new load.
        if (!isLoading) {
            KeyBoardUtil.hideSoftKeyboard(getActivity());
            // Footer loading is turned back on because a new query may have more pages than the
            // last one did.
            mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
            // Clearing the map removes all markers, including the own-location one, which is
            // re-added right after when it is known.
            mBaiduMap.clear();
            if (mCurrentMarker != null&&mLocationLatLng!=null) {
                //地图中心 图标
                mBaiduMap.addOverlay(new MarkerOptions().position(mLocationLatLng)
                        .icon(mCurrentMarker).zIndex(5));
            }
            pageReq = 1;
            saleInfoQryList.clear();
            saleInfoQryAdapter.notifyDataSetChanged();
            fetchInfos();
        }
    }

    private void fetchInfos() {
        isLoading = true;
        // Full-screen loading appears only when there is nothing to show; footer loads keep the
        // existing rows visible.
        if (saleInfoQryList.isEmpty()) {
            mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        }
        saleInfoQury();
    }

    private void saleInfoQury() {
        // No request is sent without an area; endLoading() undoes the footer's page step and
        // clears isLoading.
        if (TextUtils.isEmpty(userInfoUtil.getAreaName())) {
            ToastUtil.showToast("请先选择区县");
            endLoading();
            return;
        }
        HttpParams params = getMyHttpParams();
        // Recorded before sending so a later reply can be matched against the newest request.
        mPendingParams = params;
        KJLoger.debug("params:" + params.getUrlParams().toString());
        final Activity activity = getActivity();
        HttpApi.sellInfoQry(activity, params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                // Replies that arrive after the activity starts finishing are ignored; isLoading
                // is left as it is.
                if (getActivity().isFinishing())
                    return;
                // Rebuilds params from the current filters and page and compares the URL strings.
                // Any difference (changed filter, area, search text or page) means this reply
                // belongs to an older query, so its data is dropped.
                if (!params.getUrlParams().toString().equals(getMyHttpParams().getUrlParams().toString())) {
                    endStaleLoading(params);
                    return;
                }
                super.onSuccess(t);
                mEmptyLayout.dismiss();
                BaseResp resp = BaseResp.analyzeResp(t, "卖粮信息查询");
                // A null resp or empty data counts as failure: the empty state shows if nothing is
                // loaded, and the footer page step is undone. The toast appears only when a resp
                // was parsed.
                if (resp == null || TextUtils.isEmpty(resp.getData())) {
                    if (saleInfoQryList.isEmpty())
                        mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                    if (resp != null)
                        ToastUtil.showToast("查询卖粮信息失败");
                    if (pageReq > 1)
                        pageReq--;
                } else {
                    SaleInfoQryResp saleInfoQryResp = BaseResp
                            .analyzeData(resp.getData(), SaleInfoQryResp.class);
                    List<SaleInfoQryResp.SaleInfoQry> info_data_list = saleInfoQryResp.getInfo_data_list();
                    noPubList = saleInfoQryResp.getNo_pub_list();
                    if (noPubList == null)
                        noPubList = new ArrayList<>();
                    if (info_data_list == null)
                        info_data_list = new ArrayList<>();
                    // Ends paging: an empty page turns footer loading off, and so does a short
                    // page. For example, with 35 results, page 1 returns 20 and page 2 returns 15
                    // (< 20), which disables further loads.
                    if (info_data_list.isEmpty()) {
                        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
                        if (saleInfoQryList.isEmpty())
                            mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                    } else if (info_data_list.size() < PAGE_NUM) {
                        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
                    }
                    saleInfoQryList.addAll(info_data_list);
                    saleInfoQryAdapter.notifyDataSetChanged();
                    // Redraws every marker from the whole accumulated list, not only the new page,
                    // because the method clears the map first.
                    addSaleInfoOverlay();
                }
                mPullToRefreshView.onHeaderRefreshComplete();
                mPullToRefreshView.onFooterRefreshComplete();
                isLoading = false;
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (getActivity().isFinishing())
                    return;
                if (!params.getUrlParams().toString().equals(getMyHttpParams().getUrlParams().toString())) {
                    endStaleLoading(params);
                    return;
                }
                super.onFailure(errorNo, strMsg);
                mEmptyLayout.dismiss();
                // A network failure shows the error layout only when nothing is loaded; otherwise
                // existing rows stay and only the error message shows.
                if (saleInfoQryList.isEmpty())
                    mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                UIHelper.showError(strMsg, "查询卖粮信息失败");
                if (pageReq > 1)
                    pageReq--;
                mPullToRefreshView.onHeaderRefreshComplete();
                mPullToRefreshView.onFooterRefreshComplete();
                isLoading = false;
            }
        });
    }

    /**
     * Builds the query from the current filters, area, location and pageReq. It is also called
     * inside the callbacks to detect stale replies, so it must return the same URL params whenever
     * that state is unchanged. setSearchHelpListener must be called before the first load, because
     * mSearchHelpListener is used here without a null check.
     */
    private HttpParams getMyHttpParams() {
        String sortType = getSaleCondition(ConfigHelper.ConditionParam.排序);
        return new HttpParamsUtil.Builder()
                .put("service_code", "SALE_INFO_QRY")
                .put("ticket", userInfoUtil.getTicket())
                .put("info_area", userInfoUtil.getAreaName())
                .put("qry_key_word", mSearchHelpListener.getSaleSearchText())
                .put("crops_class_id", getSaleCondition(ConfigHelper.ConditionParam.品类))
                .put("crops_breed_name", getSaleCondition(ConfigHelper.ConditionParam.品种名))
                .put("sale_price_range", getSaleCondition(ConfigHelper.ConditionParam.收购价格))
                .put("sale_cnt", getSaleCondition(ConfigHelper.ConditionParam.收购量))
                .put("sale_plant_area", "")
                .put("sale_period_month", getSaleCondition(ConfigHelper.ConditionParam.成熟期))
                .put("sale_water_percent_range", getSaleCondition(ConfigHelper.ConditionParam.水分))
                .put("sort_type", TextUtils.isEmpty(sortType) ? "CRT_DATE" : sortType)//默认按照发布日期（CRT_DATE）
                .put("sale_rice_rate_range", "")
                .put("evaluation_num", "")
                .put("longitude", mLongitude)
                .put("latitude", mLatitude)
                .put("load_no_pub", "1")
                .put("page_req", "" + pageReq)
                .put("page_num", "" + PAGE_NUM)
                .create();
    }

    /**
     * 添加供应信息覆盖物
     */
    public void addSaleInfoOverlay() {
        // Clears and redraws everything: the own-location marker, one marker per loaded listing,
        // then the remaining planting markers.
        mBaiduMap.clear();
        if (mCurrentMarker != null&&mLocationLatLng!=null) {
            //地图中心 图标
            mBaiduMap.addOverlay(new MarkerOptions().position(mLocationLatLng)
                    .icon(mCurrentMarker).zIndex(5));
        }
        resetIconMaker();
        for (int i = 0; i < saleInfoQryList.size(); i++) {
            SaleInfoQryResp.SaleInfoQry info = saleInfoQryList.get(i);
            LatLng latLng = new LatLng(info.getLatitude(), info.getLongitude());
            // Descriptors are cached by list index and reused across redraws; onDestroy() recycles
            // them all.
            if (mIconMarkers.get(i) == null)
                mIconMarkers.put(i, createIconMarker(i));
            OverlayOptions overlayOptions = new MarkerOptions().position(latLng)
                    .icon(mIconMarkers.get(i)).zIndex(5);
            Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
            Bundle bundle = new Bundle();
            // The listing travels with the marker so the click handler can read it back under the
            // "info" key.
            bundle.putSerializable("info", info);
            marker.setExtraInfo(bundle);
        }
        // Prunes noPubList before it is drawn, so only planting records that pass the filters and
        // do not overlap a listing get markers.
        resetNoPubList();
        for (int i = 0; i < noPubList.size(); i++) {
            SaleInfoQryResp.NoPub noPub = noPubList.get(i);
            LatLng latLng = new LatLng(noPub.getLatitude(), noPub.getLongitude());
            if (mIconMarkers2.get(i) == null) {
                // Planting markers use the same marker layout with the gray background, so they
                // look different from sale markers.
                TextView tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.item_marker, null);
                tv.setBackgroundResource(R.drawable.ic_geo_gray);
                mIconMarkers2.put(i, BitmapDescriptorFactory.fromView(tv));
            }
            OverlayOptions overlayOptions = new MarkerOptions().position(latLng)
                    .icon(mIconMarkers2.get(i)).zIndex(5);
            Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
            Bundle bundle = new Bundle();
            bundle.putSerializable("noPub", noPub);
            marker.setExtraInfo(bundle);
        }
    }

    /**
     * Filters noPubList in place: it drops records with no crops, removes crops whose id differs
     * from the selected category (when one is set), drops records left with no crops, and drops
     * records whose coordinates exactly match any loaded listing. Each removal decrements the
     * index so the element moved into that slot is checked.
     */
    private void resetNoPubList() {
        String categoryId = null;
        try {
            //获取 种类
            categoryId = mSearchHelpListener.getSaleCategoryItem().getItem_code();
        } catch (Exception e) {
            // When no category is available the exception is swallowed and categoryId stays null,
            // so crop filtering by category is skipped.
            e.printStackTrace();
        }
        for (int i = 0; i < noPubList.size(); i++) {
            SaleInfoQryResp.NoPub noPub = noPubList.get(i);
            List<SaleInfoQryResp.Crop> cropsList = noPub.getCrops_list();
            if (cropsList == null || cropsList.isEmpty()) {
                noPubList.remove(i);
                --i;
                continue;
            }
            if (!TextUtils.isEmpty(categoryId)) {
                for (int j = 0; j < cropsList.size(); j++) {
                    if (!categoryId.equals(cropsList.get(j).getCrops_id())) {
                        // This removes from the crop list held by the NoPub object, so the info
                        // window for this marker shows only the filtered crops.
                        cropsList.remove(j);
                        --j;
                    }
                }
                if (cropsList.isEmpty()) {
                    noPubList.remove(i);
                    --i;
                    continue;
                }
            }
            boolean flag = false;
            for (int j = 0; j < saleInfoQryList.size(); j++) {
                SaleInfoQryResp.SaleInfoQry qry = saleInfoQryList.get(j);
                if (qry.getLatitude() == noPub.getLatitude() && qry.getLongitude() == noPub.getLongitude()) {
                    flag = true;
                    break;
                }
            }
            if (flag) {
                noPubList.remove(i);
                --i;
            }
        }
    }

    /**
     * All sale markers share the same layout, so the index only serves as the cache key in
     * mIconMarkers.
     */
    private BitmapDescriptor createIconMarker(int i) {
        TextView tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.item_marker, null);
        return BitmapDescriptorFactory.fromView(tv);
    }

    private void resetIconMaker() {
        TextView tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.item_marker, null);
        mIconMaker = BitmapDescriptorFactory.fromView(tv);
    }

    /**
     * Maps a filter to its request value, with "" meaning no filter. Category and variety come
     * from the search listener's items; price, quantity, maturity, moisture and sort come from
     * getSXParam with their dictionary codes. Any other param gives "".
     */
    private String getSaleCondition(ConfigHelper.ConditionParam param) {
        String s;
        if (param == ConfigHelper.ConditionParam.品类) {
            ConfigResp.CodeItem item = mSearchHelpListener.getSaleCategoryItem();
            s = item == null || item.getItem_code() == null ? "" : ConfigHelper.checkIfNoLimit2Empty(item.getItem_code());
        } else if (param == ConfigHelper.ConditionParam.品种名) {
            // A variety is sent only when a category is selected, and the "全部" entry counts as no
            // variety. For example, category empty gives s = "" whatever the variety item holds.
            String category = getSaleCondition(ConfigHelper.ConditionParam.品类);
            if (TextUtils.isEmpty(category))
                s = "";
            else {
                ConfigResp.CodeItem item = mSearchHelpListener.getSaleSpecItem();
                s = item == null || TextUtils.isEmpty(item.getItem_texts()) || item.getItem_texts().equals("全部") ? "" : item.getItem_texts();
            }
        } else if (param == ConfigHelper.ConditionParam.收购价格) {
            s = getSXParam("PRICE_INFO");
        } else if (param == ConfigHelper.ConditionParam.收购量) {
            s = getSXParam("WEIGHT");
        } else if (param == ConfigHelper.ConditionParam.成熟期) {
            s = getSXParam("MATURATION");
        } else if (param == ConfigHelper.ConditionParam.水分) {
            s = getSXParam("WATER_RATE");
        } else if (param == ConfigHelper.ConditionParam.排序) {
            s = getSXParam("SORT_CODE");
        } else {
            s = "";
        }
        return s;
    }

    /**
     * 获取筛选参数 往往保留第一个 即默认值
     */
    private String getSXParam(String dicCode) {
        // Finds the dictionary whose dic_code matches and returns the code of its first item,
        // passed through checkIfNoLimit2Empty. A null list, missing dictionary or empty item list
        // ends in "", with exceptions caught.
        try {
            List<ConfigResp.ParamData> paramDatas = mSearchHelpListener.getSaleSelectParamDatas();
            for (int i = 0; i < paramDatas.size(); i++) {
                if (paramDatas.get(i).getDic_code().equals(dicCode)) {
                    ConfigResp.CodeItem codeItem = paramDatas.get(i).getDic_code_item_list().get(0);
                    return ConfigHelper.checkIfNoLimit2Empty(codeItem.getItem_code());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void setSearchHelpListener(SearchHelpListener listener) {
        mSearchHelpListener = listener;
    }

    /**
     * Clears isLoading so a filter change always starts a new page-1 load even while a request is
     * running; the older reply is then dropped by the param comparison in the callback.
     */
    public void conditionSearch() {
        isLoading = false;
        refresh();
    }

    /**
     * Centres the map on the selected area by geocoding its name as both city and address. It
     * needs both area name and city set, and replaces any earlier geocoder so only the latest
     * lookup's result is used.
     */
    private void locationToSelectArea() {
        if (TextUtils.isEmpty(userInfoUtil.getAreaName())
                || TextUtils.isEmpty(userInfoUtil.getCity()))
            return;
        if (geoCoder != null) {
            geoCoder.destroy();
            geoCoder = null;
        }
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // Set even when the lookup fails, so a later location fix no longer recenters the
                // map over the area.
                hasMoveTo = true;
                if (result != null && result.getLocation() != null)
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
                geoCoder.destroy();
            }
        });
        geoCoder.geocode(new GeoCodeOption().city(userInfoUtil.getAreaName()).address(userInfoUtil.getAreaName()));
    }

    private boolean mVisible;

    public void onVisible() {
        // Resumes the map and location client before loading, so the location marker can appear
        // while the first page is fetched.
        mMapView.onResume();
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            mLocationClient.start();
        }
        // An area change that arrived while hidden is applied now; otherwise a load starts only
        // when nothing is loaded and none is running.
        if (mAreaChanged) {
            mAreaChanged = false;
            reload4AreaChanged();
        } else {
            if (!isLoading && saleInfoQryList.isEmpty()) {
                refresh();
                locationToSelectArea();
            }
        }
        // Set last, so an area event handled during this call is still deferred and not reloaded
        // twice.
        mVisible = true;
    }

    public void onInVisible() {
        mVisible = false;
        // Pauses the map and stops location updates while hidden; onVisible() restarts them.
        mMapView.onPause();
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    /**
     * Recycles every cached marker bitmap, destroys the geocoder and map, and unregisters from
     * EventBus. mMapView is nulled so a late location callback skips its work.
     */
    public void onDestroy() {
        if (mIconMarkers.size() > 0) {
            Collection<BitmapDescriptor> values = mIconMarkers.values();
            for (BitmapDescriptor d : values) {
                d.recycle();
            }
        }
        if (mIconMarkers2.size() > 0) {
            Collection<BitmapDescriptor> values = mIconMarkers2.values();
            for (BitmapDescriptor d : values) {
                d.recycle();
            }
        }
        if (mIconMaker != null)
            mIconMaker.recycle();
        if (mCurrentMarker != null)
            mCurrentMarker.recycle();
        if (geoCoder != null) {
            geoCoder.destroy();
            geoCoder = null;
        }
        mMapView.onDestroy();
        mMapView = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles only the first usable fix: once mCurrentMarker and mLocationLatLng are set, later
     * fixes are ignored, so the own-location marker does not follow the device.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null && mMapView != null && (mCurrentMarker == null || mLocationLatLng == null)) {
                mLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                View v = getActivity().getLayoutInflater().inflate(R.layout.item_marker, null);
                v.setBackgroundResource(R.drawable.icon_geo);
                mCurrentMarker = BitmapDescriptorFactory.fromView(v);
                //地图中心 图标
                mBaiduMap.addOverlay(new MarkerOptions().position(mLocationLatLng)
                        .icon(mCurrentMarker).zIndex(5));
                // Pans to the fix only if nothing has moved the map yet, so it never overrides a
                // geocoded area or a marker the user clicked.
                if (!hasMoveTo) {
                    hasMoveTo = true;
                    LatLng ll = new LatLng(location.getLatitude(),
                            location.getLongitude());
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                    mBaiduMap.animateMapStatus(u);
                }
            }
        }
    }

    /**
     * Records an area change that arrived while hidden; onVisible() checks it and clears it.
     */
    private boolean mAreaChanged;

    @Subscriber(tag = "tag_area_changed")
    private void updateAreaWithTag(Boolean b) {
        KJLoger.debug(SaleDelegateNew.class.getSimpleName() + ":" + "updateAreaWithTag");
        if (mVisible)
            reload4AreaChanged();
        else
            mAreaChanged = true;
    }

    private void reload4AreaChanged() {
        // Forces a fresh load even mid-request and closes any open pull indicators before
        // restarting from page 1 and recentering on the new area.
        isLoading = false;
        mPullToRefreshView.onHeaderRefreshComplete();
        mPullToRefreshView.onFooterRefreshComplete();
        refresh();
        locationToSelectArea();
    }

    /**
     * Binds listings into item_business rows; it reads the same list object held by
     * saleInfoQryList.
     */
    private class SaleInfoQryAdapter extends KJAdapter<SaleInfoQryResp.SaleInfoQry> {
        public SaleInfoQryAdapter(AbsListView view, Collection<SaleInfoQryResp.SaleInfoQry> mDatas) {
            super(view, mDatas, R.layout.item_business);
        }

        @Override
        public void convert(AdapterHolder helper, SaleInfoQryResp.SaleInfoQry item, boolean isScrolling, int position) {
            ImageView ivPortrait = helper.getView(R.id.iv_portrait);
            // While scrolling only a cached image or the default is shown, with no network load;
            // when scrolling stops, the full load with placeholder and error image runs.
            if (isScrolling) {
                // 采用缓存策略 有利于滑动效果的提升 避免高昂的滑动内存压力
                kjBitmap.displayCacheOrDefult(ivPortrait, Constants.BASE_DOWN_URL + item.getPic_url(), R.drawable.default_item);
            } else {
                // 采用默认策略
                new KJBitmap.Builder()
                        .view(ivPortrait)
                        .imageUrl(Constants.BASE_DOWN_URL + item.getPic_url())
                        .loadBitmapRes(R.drawable.default_item)
                        .errorBitmapRes(R.drawable.default_item)
                        .display(kjBitmap);
            }
            TextView tvTitle = helper.getView(R.id.tv_title);
            ImageView ivAuth = helper.getView(R.id.iv_auth);
            TextView tvDistance = helper.getView(R.id.tv_distance);
            TextView tvNum = helper.getView(R.id.tv_num);
            TextView tvDate = helper.getView(R.id.tv_date);
            TextView tvJZ = helper.getView(R.id.tv_jz);
            LinearLayout llRemain = helper.getView(R.id.ll_remain);
            // A negative layout width on ll_remain (such as a MATCH_PARENT or WRAP_CONTENT
            // constant) is added to the title's current layout width.
            int width = llRemain.getLayoutParams().width;
            if (width < 0)//有 标签
                tvTitle.getLayoutParams().width = tvTitle.getLayoutParams().width + width;
            tvTitle.setText(UIHelper.getResult(item.getInfo_title()));
            tvDistance.setText(UIHelper.getResult(item.getSpace_distance(), "", "km"));
            tvNum.setText(Html.fromHtml("数量:" + UIHelper.dealWithNum(item.getSale_cnt()) + " <font color='red'>" + UIHelper.dealWithPrice(item.getSale_price()) + "</font>"));
            tvDate.setText("发布于:" + UIHelper.getResult(DateUtil.countTime(item.getPub_date())));
            //标签
            if ("100%".equals(item.getCreator_info_rate()))
                tvJZ.setVisibility(View.VISIBLE);
            else
                tvJZ.setVisibility(View.GONE);
            // At most one badge is shown, checked in order expert, then enterprise, then personal,
            // for state "10A"; otherwise the icon is INVISIBLE, so it still takes up its space.
            if ("10A".equals(item.getExport_aut_state())) {
                ivAuth.setVisibility(View.VISIBLE);
                ivAuth.setImageResource(R.drawable.ic_auth_expert);
            } else if ("10A".equals(item.getEnterprise_aut_state())) {
                ivAuth.setVisibility(View.VISIBLE);
                ivAuth.setImageResource(R.drawable.ic_auth_company);
            } else if ("10A".equals(item.getUser_aut_state())) {
                ivAuth.setVisibility(View.VISIBLE);
                ivAuth.setImageResource(R.drawable.ic_auth_person);
            } else
                ivAuth.setVisibility(View.INVISIBLE);
        }
    }
}
