/*
 * Drives a screen of buy requests that shows one server query both as a paged pull-to-refresh list
 * and as markers on a Baidu map, with gray markers for the unpublished entries in the same reply.
 * A load goes from refresh or a footer pull through fetchInfos to buyInfoQury, whose reply
 * handlers append to buyInfoQryList, redraw every marker and clear isLoading. The query parameters
 * are rebuilt on each call from the search listener, the stored area and pageReq, and a reply
 * whose parameters no longer match is dropped. onFirst must run once before the others; onVisible,
 * onInVisible and onDestroy follow the host's lifecycle, and an EventBus area-change event reloads
 * at once or on the next onVisible.
 */
package com.brimefen.portal.lty.delegate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.brimefen.portal.lty.resp.BuyInfoQryResp;
import com.brimefen.portal.lty.resp.ConfigResp;
import com.brimefen.portal.lty.resp.SaleInfoQryResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.BuyInfoActivity;
import com.brimefen.portal.lty.ui.activity.UserDetailActivity;
import com.brimefen.portal.lty.util.DateUtil;
import com.brimefen.portal.lty.util.HttpParamsUtil;
import com.brimefen.portal.lty.util.KeyBoardUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.widget.EmptyLayout;
import com.brimefen.portal.lty.widget.PullToRefreshView;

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

/**
 *     求购
 */

public class BuyDelegateNew extends AppDelegate {
	/**
	 * Upward offset in pixels for info windows, converted from 25dp in onFirst and passed negated
	 * so the window sits above its marker.
	 */
	private int infoWindowOffset;
	/**
	 * Pixel size of 16sp, set in onFirst and written into the info-window HTML markup.
	 */
	private int _16sp;

	private MapView mMapView;
	private BaiduMap mBaiduMap;
    private LinearLayout mMLlFb;
    public RelativeLayout mRlList;
    private PullToRefreshView mPullToRefreshView;
    private ListView mListView;
    private EmptyLayout mEmptyLayout;
    
    private GeoCoder geoCoder;
    /**
     * Set once the camera has been moved for the user by a marker tap, a geocoded area or the
     * first location fix; the location listener recenters only while this is still false.
     */
    private boolean hasMoveTo;
    
	/**
	 * True from fetchInfos until a reply is handled or endLoading runs. refresh and both pull
	 * listeners skip new requests while it is set, and conditionSearch and reload4AreaChanged
	 * clear it to force a new request.
	 */
	private boolean isLoading;
	/**
	 * Params object of the most recent request sent; reply handlers compare against it by
	 * identity, so only the newest request may end the loading state.
	 */
	private HttpParams mPendingParams;

	/** Ends a load that sends no request or whose reply is dropped, undoing the footer's page step. */
	private void endLoading() {
		mEmptyLayout.dismiss();
		// The footer listener increments pageReq before fetching, so a load that ends without data
		// steps it back. For example, a footer pull from page 1 makes it 2, and this returns it to
		// 1; page 1 itself is never decremented.
		if (pageReq > 1) {
			pageReq--;
		}
		mPullToRefreshView.onHeaderRefreshComplete();
		mPullToRefreshView.onFooterRefreshComplete();
		isLoading = false;
	}

	/**
	 * Handles a reply whose params no longer match the current conditions. It ends loading only if
	 * that request is still the latest one sent; otherwise a newer request owns the loading state
	 * and nothing is touched.
	 */
	private void endStaleLoading(HttpParams params) {
		if (params != mPendingParams) {
			return;
		}
		endLoading();
		// endLoading dismissed the empty layout, so an empty list gets the NODATA state instead of
		// a blank area.
		if (buyInfoQryList.isEmpty()) {
			mEmptyLayout.setErrorType(EmptyLayout.NODATA);
		}
	}
	/**
	 * One-based page number sent as page_req: refresh resets it to 1, a footer pull adds one, and
	 * failed or dropped loads undo that step.
	 */
	private int pageReq;
	/**
	 * Backing list shared by the adapter, the map markers and getSameLocationInfos; pages are
	 * appended to it and refresh clears it.
	 */
	private List<BuyInfoQryResp.BuyInfoQry> buyInfoQryList;
	private BuyInfoQryAdapter buyInfoQryAdapter;

    /**
     * Unpublished entries from the last successful reply, replaced on each reply and filtered in
     * place by resetNoPubList before their gray markers are drawn; null until the first successful
     * reply.
     */
    private List<SaleInfoQryResp.NoPub> noPubList;

    private UserInfoUtil userInfoUtil = UserInfoUtil.getInstance();
    private SearchHelpListener mSearchHelpListener;

    /**
     * Read as strings from the stored real-time location in onFirst, empty when absent, and sent
     * unchanged with every query.
     */
    private String mLongitude;
    private String mLatitude;
    
    
	private LocationClient mLocationClient;
	/**
	 * Descriptor for the user's own location marker, made on the first location fix; together with
	 * mLocationLatLng it lets the marker be redrawn after each map clear.
	 */
	private BitmapDescriptor mCurrentMarker;
	private BitmapDescriptor mIconMaker;
	/**
	 * Marker icons cached by list index, so redrawing the map after each page reuses them; all are
	 * recycled in onDestroy. mIconMarkers2 does the same for the gray icons.
	 */
	private Map<Integer, BitmapDescriptor> mIconMarkers = new HashMap<>();
	private Map<Integer, BitmapDescriptor> mIconMarkers2 = new HashMap<>();
	private KJBitmap kjBitmap;
    /**
     * True between onVisible and onInVisible; an area-change event is applied at once only while
     * this is set.
     */
    private boolean mVisible;
    /**
     * Set when the area changes while the screen is hidden, so the next onVisible reloads.
     */
    private boolean mAreaChanged;
	private LatLng mLocationLatLng;
    /**
     * Page size sent as page_num; a reply shorter than this is treated as the last page.
     */
    private static final int PAGE_NUM=20;
    
    /**
     * Bound on entries collected for one map point; the check in getSameLocationInfos admits one
     * more than this.
     */
    private static final int MAX_SAME_LOCATION_ITEM_SHOW=3;

    @Override
    public int getRootLayoutId() {
        return R.layout.fragment_buy;
    }
    
    /**
     * onFirst and every loading path use these view references, so they have to be bound here
     * first.
     */
    @Override
    public void initWidget() {
    	super.initWidget();
    	mMapView=(MapView) get(R.id.mapview);
		mMLlFb = (LinearLayout) get(R.id.ll_fb);
		mRlList = (RelativeLayout) get(R.id.rl_list);
		mPullToRefreshView = (PullToRefreshView) get(R.id.pullToRefreshView);
        mListView=(ListView) get(R.id.lv);
        mEmptyLayout=(EmptyLayout) get(R.id.empty_layout);
    }

    /**
     * Must run once before onVisible or any load: it creates mBaiduMap, the list and adapter, and
     * the location client those paths use, and registers this delegate with EventBus.
     */
    public void onFirst() {

		this._16sp = DensityUtils.sp2px(getActivity(),16);
		this.infoWindowOffset = DensityUtils.dip2px(getActivity(),25);
		
		// Any exception while reading the stored location is logged, and a missing value becomes
		// an empty string below, so the query never carries null coordinates.
		try {
			mLongitude=userInfoUtil.getUserRealTimeLocationMap().get("longitude");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		if(mLongitude==null){
			mLongitude="";
		}
		
		try {
			mLatitude=userInfoUtil.getUserRealTimeLocationMap().get("latitude");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		if(mLatitude==null){
			mLatitude="";
		}
		
		kjBitmap = new KJBitmap();

        try {
            // 隐藏地图的第二个子控件（图标或缩放控件）
            View child = mMapView.getChildAt(1);
            // Visibility changes only when the map's second child is an image or a zoom control;
            // the try keeps a failed lookup from stopping setup.
            if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
                child.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 隐藏缩放控件
        mMapView.showZoomControls(false);
		
		mBaiduMap = mMapView.getMap();
		UiSettings mUiSettings = mBaiduMap.getUiSettings();
		// Rotation, tilt and compass are turned off so the map stays a flat view.
		mUiSettings.setRotateGesturesEnabled(false);
		mUiSettings.setOverlookingGesturesEnabled(false);
		mUiSettings.setCompassEnabled(false);
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14f);
		mBaiduMap.setMapStatus(msu);// 设置缩放级别为14

		// initListView creates buyInfoQryList, which the marker code, the reply handlers and
		// onVisible all read, so it runs before any load can start.
		initListView();

		initMyLocation();

        initMarkerClickEvent();
        
        initMapClickEvent();

		mMLlFb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    // The floating button hands the action to the hosting activity; a host that does
			    // not implement BuyOrSaleListener makes the tap throw.
			    if (!(getActivity() instanceof BuyOrSaleListener)) {
                    throw new RuntimeException("your activity must impl " + BuyOrSaleListener.class.getName());
                }
                BuyOrSaleListener listener= (BuyOrSaleListener) getActivity();
                listener.buyOrSale();
			}
		});
		
		// Pairs with the unregister in onDestroy and enables the tagged updateAreaWithTag
		// subscriber.
		EventBus.getDefault().register(this);
	}
    
    private void initMarkerClickEvent() {
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            // Shared handler for the three info-window rows; the row's tag picks the target: a buy
            // entry opens its detail screen, a user id string opens that user's page.
            public View.OnClickListener mOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	Object tag = v.getTag();
					if(tag!=null){
						Activity activity = getActivity();
						if (tag instanceof BuyInfoQryResp.BuyInfoQry) {
							BuyInfoQryResp.BuyInfoQry buyInfoQry = (BuyInfoQryResp.BuyInfoQry) tag;
							Intent intent = new Intent(activity, BuyInfoActivity.class);
							intent.putExtra("info_id", buyInfoQry.getInfo_id());
							intent.putExtra("user_id", buyInfoQry.getBuy_user_id());
							activity.startActivity(intent);
						} else if (tag instanceof String) {
							String tagV = (String) v.getTag();
							// An empty user id cannot open a profile, so only a toast is shown.
							if (TextUtils.isEmpty(tagV)) {
								ToastUtil.showToast("用户信息有误");
							} else {
								if (!UserInfoUtil.getInstance().getLoginState()) {
									// A logged-out user is sent to login with request code 1215;
									// the profile is not opened in that case.
									UIHelper.startActivityForLoginResult((BaseActivity) getActivity(),
											1215);
								} else {
									Intent intent = new Intent(activity, UserDetailActivity.class);
									intent.putExtra("key_user_id", tagV);
									activity.startActivity(intent);
								}
							}
						}
					}
                }
            };
            @Override
            public boolean onMarkerClick(final Marker marker) {
                View view;
                Bundle extraInfo = marker.getExtraInfo();
                if (extraInfo == null) {
                	return false;
                }
                SaleInfoQryResp.NoPub noPub = (SaleInfoQryResp.NoPub) extraInfo.getSerializable("noPub");
                if(noPub!=null){
                    view = View.inflate(getActivity(), R.layout.item_infowindow, null);
                    TextView tvHint = (TextView) view.findViewById(R.id.tv_hint);
                    tvHint.setText("种植信息:");
                    TextView tv = (TextView) view.findViewById(R.id.tv);
                    TextView tv2 = (TextView) view.findViewById(R.id.tv2);
                    TextView tv3 = (TextView) view.findViewById(R.id.tv3);
            		
                    // Up to three crops of the entry fill the rows; each row is tagged with the
                    // entry's user id, so a tap leads to that user's page.
                    getHtmlStr2(noPub.getCrops_list(),0,tv,noPub.getUser_id());
                    getHtmlStr2(noPub.getCrops_list(),1,tv2,noPub.getUser_id());
                    getHtmlStr2(noPub.getCrops_list(),2,tv3,noPub.getUser_id());
                    
                    tv.setOnClickListener(mOnClickListener);
                    tv2.setOnClickListener(mOnClickListener);
                    tv3.setOnClickListener(mOnClickListener);

                    LatLng ll = marker.getPosition();
                    // 显示信息窗口
                    InfoWindow mInfoWindow = new InfoWindow(view, ll, -infoWindowOffset);
                    mBaiduMap.showInfoWindow(mInfoWindow);
                    
                    // Setting hasMoveTo keeps a later first location fix from pulling the camera
                    // away from the tapped marker.
                    if(!hasMoveTo){
            			hasMoveTo=true;
            		}
            		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
                    return true;
                }
                
                BuyInfoQryResp.BuyInfoQry buyInfoQry = (BuyInfoQryResp.BuyInfoQry) extraInfo.getSerializable("info");
                if (buyInfoQry == null) {
                    return false;
                }
                
                // The tapped entry is itself in buyInfoQryList, so the result includes it along
                // with any other entries at exactly the same coordinates, newest first.
                List<BuyInfoQryResp.BuyInfoQry> buyInfoQries=getSameLocationInfos(buyInfoQry);
                
                view = View.inflate(getActivity(), R.layout.item_infowindow, null);
                TextView tvHint = (TextView) view.findViewById(R.id.tv_hint);
                tvHint.setText("求购:");
                TextView tv = (TextView) view.findViewById(R.id.tv);
                TextView tv2 = (TextView) view.findViewById(R.id.tv2);
                TextView tv3 = (TextView) view.findViewById(R.id.tv3);
        		
                // Rows for indexes 0 to 2 are filled and a missing index hides its row, so a point
                // with one entry shows one row.
                getHtmlStr(buyInfoQries,0,tv);
                getHtmlStr(buyInfoQries,1,tv2);
                getHtmlStr(buyInfoQries,2,tv3);
                
                tv.setOnClickListener(mOnClickListener);
                tv2.setOnClickListener(mOnClickListener);
                tv3.setOnClickListener(mOnClickListener);

                LatLng ll = marker.getPosition();
                // 显示信息窗口
                InfoWindow mInfoWindow = new InfoWindow(view, ll, -infoWindowOffset);
                mBaiduMap.showInfoWindow(mInfoWindow);
                
                if(!hasMoveTo){
        			hasMoveTo=true;
        		}
        		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
                return true;
            }

			// Fills one row with crop i. An index past the list, or a null list, throws inside the
			// try and counts as no crop: the row is hidden and its tag cleared, so the click
			// handler ignores it.
			private void getHtmlStr2(List<SaleInfoQryResp.Crop> infos, int i, TextView tv, String userId) {
        		SaleInfoQryResp.Crop info=null;
        		try {
        			info = infos.get(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
        		
        		if(info==null){
        			tv.setTag(null);
        			tv.setText(null);
        			tv.setVisibility(View.GONE);
        		}else{
					tv.setTag(userId);
                	// Crop name, then the planted area in red and the yield in blue; Html.fromHtml
                	// turns the markup into styled text.
                	tv.setText(Html.fromHtml(info.getCrops_name()+" <font font-size:"+_16sp+"px color='#FF0000'>"
        			+info.getPlant_area()+"亩</font> <font color='#00A5FF'> 亩产量"+UIHelper.dealWithNum(info.getMu_yield())+"</font>"));
        		}
			}
            
            // Same row filling for buy entries, except that the tag is the entry itself, which the
            // click handler turns into a detail-screen launch.
            private void getHtmlStr(List<BuyInfoQryResp.BuyInfoQry> infos, int i, TextView tv) {
        		BuyInfoQryResp.BuyInfoQry info=null;
        		try {
        			info = infos.get(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
        		
        		if(info==null){
        			tv.setTag(null);
        			tv.setText(null);
        			tv.setVisibility(View.GONE);
        		}else{
					tv.setTag(info);
                	tv.setText(Html.fromHtml(info.getBuy_crops_class_text()+" <font font-size:"+_16sp+"px color='#FF0000'>"
        			+UIHelper.dealWithPrice(info.getBuy_price())+"</font> <font color='#00A5FF'>"+UIHelper.dealWithNum(info.getBuy_num())+"</font>"));
        		}
			}
            
        });
    
	}
    

	/**
	 * Collects the loaded entries at the tapped entry's exact coordinates, newest publication
	 * first; returns an empty list when nothing is loaded.
	 */
	private List<BuyInfoQryResp.BuyInfoQry> getSameLocationInfos(
			@NonNull BuyInfoQryResp.BuyInfoQry buyInfoQry) {
		ArrayList<BuyInfoQryResp.BuyInfoQry> buyInfoQries=new ArrayList<>();
		if(buyInfoQryList==null||buyInfoQryList.isEmpty()){
			return buyInfoQries;
		}
		
		double latitude = buyInfoQry.getLatitude();
		double longitude = buyInfoQry.getLongitude();

		ArrayList<BuyInfoQryResp.BuyInfoQry> tempList = new ArrayList<>();
		// A copy is sorted so that buyInfoQryList, which backs the adapter, keeps its order.
		tempList.addAll(buyInfoQryList);
		Collections.sort(tempList, new Comparator<BuyInfoQryResp.BuyInfoQry>() {
			@Override
			public int compare(BuyInfoQryResp.BuyInfoQry lhs, BuyInfoQryResp.BuyInfoQry rhs) {
				// Negating compareTo gives descending order by publication date.
				return lhs.getPub_date().compareTo(rhs.getPub_date()) * -1;
			}
		});

		// The size check runs before each add and uses <=, so up to four entries are collected:
		// with five matches, adds happen at sizes 0, 1, 2 and 3, and the loop stops at 4. The info
		// window uses only the first three.
		for (int i = 0; i < tempList.size() && buyInfoQries.size() <= MAX_SAME_LOCATION_ITEM_SHOW; i++) {
			BuyInfoQryResp.BuyInfoQry qry = tempList.get(i);
			// Coordinates must be exactly equal as doubles; nearby but distinct points are not
			// grouped.
			if (latitude == qry.getLatitude() && longitude == qry.getLongitude()) {
				buyInfoQries.add(qry);
			}
		}
		return buyInfoQries;
	}

	private void initMapClickEvent() {
        // A tap on the blank map closes any open info window; POI taps return false and stay
        // unconsumed.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
                mBaiduMap.hideInfoWindow();
            }
        });
	}

    /**
     * Configures the client but does not start it; onVisible starts it and onInVisible stops it.
     * Coordinates come in bd09ll and a new scan is requested every 10000 ms.
     */
    private void initMyLocation() {
		mLocationClient = new LocationClient(getActivity());
		MyLocationListener myLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(myLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.setPriority(1);
		option.setScanSpan(10000);
		mLocationClient.setLocOption(option);
	}

	private void initListView() {
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty or error layout shows loading and starts over from page 1.
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                refresh();
            }
        });

        mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // While a request is in flight, a pull only closes its own indicator, so no second
                // request goes out.
                if (isLoading) {
                    mPullToRefreshView.onHeaderRefreshComplete();
                    return;
                }
                refresh();
            }
        });
        mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                if (isLoading) {
                    mPullToRefreshView.onFooterRefreshComplete();
                    return;
                }
        		// The page advances before the request; a failed or dropped request steps it back.
        		pageReq++;
                fetchInfos();
            }
        });

        // The adapter holds this same list, so changes to it show after notifyDataSetChanged.
        buyInfoQryList = new ArrayList<>();
        buyInfoQryAdapter = new BuyInfoQryAdapter(mListView, buyInfoQryList);
        mListView.setAdapter(buyInfoQryAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(getActivity(), BuyInfoActivity.class);
            	// position indexes buyInfoQryList directly; the entry's info id and publisher id
            	// go to the detail screen.
            	intent.putExtra("info_id", buyInfoQryList.get(position).getInfo_id());
            	intent.putExtra("user_id", buyInfoQryList.get(position).getBuy_user_id());
        		getActivity().startActivity(intent);
            }
        });
	}

	/**
	 * Ignored while loading; otherwise starts from page 1 with an empty list and a cleared map.
	 */
	private void refresh() {
		if(isLoading){
			return;
		}
		
        KeyBoardUtil.hideSoftKeyboard(getActivity());
        // Load-more is turned back on, since an earlier short page may have turned it off.
        mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
        
        // Clearing removes every overlay, so the location marker is re-added when a fix exists.
        mBaiduMap.clear();

    	if(mCurrentMarker!=null&&mLocationLatLng!=null){
    		mBaiduMap.addOverlay(new MarkerOptions().position(mLocationLatLng)
    				.icon(mCurrentMarker).zIndex(5));
    	}
		
        pageReq = 1;
        buyInfoQryList.clear();
        buyInfoQryAdapter.notifyDataSetChanged();
        fetchInfos();
	}

	private void fetchInfos() {
		isLoading=true;
		// The loading state shows only on an empty list, so a footer pull over existing rows keeps
		// them visible.
		if (buyInfoQryList.isEmpty()) {
			mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
		}
		buyInfoQury();
	}

	private void buyInfoQury() {
		
		// With no area selected no request is sent; endLoading clears isLoading and undoes any
		// page step.
		if(TextUtils.isEmpty(userInfoUtil.getAreaName())){
			ToastUtil.showToast("请先选择区县");
			endLoading();
			return;
		}
		
        HttpParams params = getMyHttpParams();
        // The same object is kept here so endStaleLoading can tell by identity whether a reply
        // belongs to the newest request.
        mPendingParams = params;
        
        KJLoger.debug("params:"+params.getUrlParams().toString());
        
        final Activity activity = getActivity();
        HttpApi.buyInfoQry(activity, params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
            	// While the activity is finishing, the reply is ignored.
            	if(!activity.isFinishing()){
					// Parameters are rebuilt from the current state and compared as URL strings,
					// so any change of area, filter, search text or page since sending marks this
					// reply stale.
					if(!params.getUrlParams().toString().equals(getMyHttpParams().getUrlParams().toString())){
						//这里是网络延迟导致数据错误的bug；当点击条件后立即刷新，然后点击别的条件，新刷新的请求返回了
						//之前老的请求的返回，会导致数据混乱。此时参数已经不一样了，需要丢弃此次请求
						endStaleLoading(params);
						return;
					}
                    super.onSuccess(t);
                    mEmptyLayout.dismiss();
                    // analyzeResp can return null; the else branch handles both a null response
                    // and empty data.
                    BaseResp resp = BaseResp.analyzeResp(t, "买粮信息查询");
                    if (resp != null && !TextUtils.isEmpty(resp.getData())) {
                        BuyInfoQryResp buyInfoQryResp = BaseResp.analyzeData(resp.getData(), BuyInfoQryResp.class);
                        List<BuyInfoQryResp.BuyInfoQry> info_data_list = buyInfoQryResp.getInfo_data_list();
                        if (info_data_list == null) {//防止出现空list
                            info_data_list = new ArrayList<>();
                        }

                        // Replaced, not appended: addBuyInfoOverlay draws gray markers only from
                        // the latest reply.
                        noPubList = buyInfoQryResp.getNo_pub_list();
                        if (noPubList == null) {//防止出现空list
                            noPubList = new ArrayList<>();
                        }

                        // An empty page turns off pull-to-load-more, and if nothing was loaded at
                        // all the empty layout shows NODATA.
                        if (info_data_list.isEmpty()) {
                            //本次无新数据，不再请求
                            mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
                            //页面无数据，展示空页面
                            if (buyInfoQryList.isEmpty()) {
                                mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                            }
                        } else if (info_data_list.size() < PAGE_NUM) {
                            //虽然有新数据，但不足一页，更新完后不再请求
                            mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
                        }
                        // Appended after the checks above, so the isEmpty test there still means
                        // nothing was loaded before this page. A first page of 12 entries turns
                        // load-more off and adds 12 rows.
                        buyInfoQryList.addAll(info_data_list);
                        buyInfoQryAdapter.notifyDataSetChanged();
                        
                        // Redraws every marker from the whole list, not just this page.
                        addBuyInfoOverlay();
                    } else {
                        if (buyInfoQryList.isEmpty()) {
                            mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                        }
                        if (resp != null) {//resp==null时不弹失败提示，留给空布局来提示
                            ToastUtil.showToast("查询买粮信息失败");
                        }
                        // A page that brought no data is undone so the next footer pull asks for
                        // it again.
                        if (pageReq > 1) {
                            pageReq--;
                        }
                    }
                	
                	// Both indicators are closed because either kind of pull may have started this
                	// load.
                	mPullToRefreshView.onHeaderRefreshComplete();
                	mPullToRefreshView.onFooterRefreshComplete();
                	
                	isLoading=false;
            	}
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
            	if(!activity.isFinishing()){
            		
					// Same stale check as in onSuccess, so a failure from an outdated request
					// shows no error.
					if(!params.getUrlParams().toString().equals(getMyHttpParams().getUrlParams().toString())){
						//这里是网络延迟导致数据错误的bug；当点击条件后立即刷新，然后点击别的条件，新刷新的请求返回了
						//之前老的请求的返回，会导致数据混乱。此时参数已经不一样了，需要丢弃此次请求
						endStaleLoading(params);
						return;
					}
					
					super.onFailure(errorNo, strMsg);
					mEmptyLayout.dismiss();
					if (buyInfoQryList.isEmpty()) {
						// The error layout appears only when no rows are shown; with rows present
						// only the message appears.
						mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
					}
					UIHelper.showError(strMsg, "查询买粮信息失败");
					if (pageReq > 1) {
						pageReq--;
					}

					mPullToRefreshView.onHeaderRefreshComplete();
					mPullToRefreshView.onFooterRefreshComplete();

					isLoading = false;
				}
            }
        });
    }
	
    /**
     * Builds the query from the current state on every call; buyInfoQury sends its result and both
     * reply handlers compare against a fresh one, so whatever is read here decides staleness.
     * mSearchHelpListener is used directly, so setSearchHelpListener must have been called first.
     */
    private HttpParams getMyHttpParams() {
        String sortType = getBuyCondition(ConfigHelper.ConditionParam.排序);
        HttpParamsUtil.Builder builder = new HttpParamsUtil.Builder()
                .put("service_code", "BUY_INFO_QRY")
                .put("ticket", userInfoUtil.getTicket())
                .put("info_area", userInfoUtil.getAreaName())
                .put("qry_key_word", mSearchHelpListener.getBuySearchText())
                .put("crops_class_id", getBuyCondition(ConfigHelper.ConditionParam.品类))
                .put("crops_breed_name", getBuyCondition(ConfigHelper.ConditionParam.品种名))
                .put("buy_price_range", getBuyCondition(ConfigHelper.ConditionParam.收购价格))
                .put("buy_num_range", getBuyCondition(ConfigHelper.ConditionParam.收购量))
                .put("buy_water_percent_range", getBuyCondition(ConfigHelper.ConditionParam.水分))
                .put("buy_period_month", getBuyCondition(ConfigHelper.ConditionParam.成熟期));
        if (TextUtils.isEmpty(sortType)) {
            sortType = "CRT_DATE";//默认按创建时间排序
        }
        // Because page_req is part of the compared string, a footer pull after sending also makes
        // an earlier reply stale.
        return builder
                .put("sort_type", sortType)
                .put("buy_rice_rate_range", "")
                .put("evaluation_num", "")
                .put("longitude", mLongitude)
                .put("latitude", mLatitude)
                .put("load_no_pub", "0")
                .put("page_req", "" + pageReq)
                .put("page_num", "" + PAGE_NUM)
                .create();
    }
    
	/**
	 * Rebuilds the whole overlay from buyInfoQryList and noPubList; noPubList is read without a
	 * null check, and the only caller shown runs after a successful reply has set it.
	 */
	public void addBuyInfoOverlay() {
		mBaiduMap.clear();
		OverlayOptions ooMyLoc=null;
		
		if(mCurrentMarker!=null&&mLocationLatLng!=null){
			ooMyLoc=new MarkerOptions().position(mLocationLatLng)
					.icon(mCurrentMarker).zIndex(5);
			mBaiduMap.addOverlay(ooMyLoc);
		}
		
		resetIconMaker();
		Marker marker;
        for (int i = 0; i < buyInfoQryList.size(); i++) {
            BuyInfoQryResp.BuyInfoQry info = buyInfoQryList.get(i);
            LatLng latLng = new LatLng(info.getLatitude(), info.getLongitude());

			// Descriptors are created on first use of an index and kept, so a list that grows to
			// 40 entries holds 40 cached icons until onDestroy.
			if(mIconMarkers.get(i)==null){
            	mIconMarkers.put(i, createIconMarker(i));
            }
            
            OverlayOptions overlayOptions = new MarkerOptions().position(latLng)
                    .icon(mIconMarkers.get(i)).zIndex(5);
            marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
            Bundle bundle = new Bundle();
            // Stored under "info", the key onMarkerClick reads back to build the window.
            bundle.putSerializable("info", info);
            marker.setExtraInfo(bundle);
        }
        
        // Filtering runs before drawing so that entries with no matching crops, or sitting on a
        // buy entry's point, get no marker.
        resetNoPubList();//未公开信息需要先过滤
        for (int i = 0; i < noPubList.size(); i++) {
            SaleInfoQryResp.NoPub noPub = noPubList.get(i);
            LatLng latLng = new LatLng(noPub.getLatitude(), noPub.getLongitude());
            // 未公开信息使用灰色图标
            if(mIconMarkers2.get(i)==null){
    			// Same marker layout with a gray background, cached by index in mIconMarkers2.
    			TextView tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.item_marker, null);
    			tv.setBackgroundResource(R.drawable.ic_geo_gray);
    			mIconMarkers2.put(i, BitmapDescriptorFactory.fromView(tv));
            }
            
			OverlayOptions overlayOptions = new MarkerOptions().position(latLng)
			        .icon(mIconMarkers2.get(i)).zIndex(5);
			marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
			
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("noPub", noPub);
			marker.setExtraInfo(bundle2);
        }
	}

	/**
	 * 根据服务器的返回数据，处理过滤未公开信息
	 */
	private void resetNoPubList() {
		// Code of the selected buy category; any failure leaves it null, which skips the category
		// step below.
		String categoryId = null;
		try {
			categoryId = mSearchHelpListener.getBuyCategoryItem().getItem_code();
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (int i = 0; i < noPubList.size(); i++) {
			SaleInfoQryResp.NoPub noPub = noPubList.get(i);
			List<SaleInfoQryResp.Crop> cropsList = noPub.getCrops_list();
			if(cropsList==null||cropsList.isEmpty()){
				//没有作物信息的直接移除
				noPubList.remove(i);
				// Stepping i back after a removal makes the loop visit the element that moved into
				// slot i; the inner loop uses j the same way.
				i--;
				continue;
			}
			
			if(!TextUtils.isEmpty(categoryId)){
				//Step1:过滤品类
				for (int j = 0; j < cropsList.size(); j++) {
					// Non-matching crops are removed from the entry's own list, so the info window
					// later shows only the selected category; with category A and crops A, B, A,
					// two remain.
					if(!categoryId.equals(cropsList.get(j).getCrops_id())){
						cropsList.remove(j);
						j--;
					}
				}
				if(cropsList.isEmpty()){
					//列表为空，则不显示此popup提示
					noPubList.remove(i);
					i--;
					continue;
				}
			}
			
			//step2:过滤重复坐标的点
			boolean flag = false;
			// A loaded buy entry at exactly the same coordinates already owns that marker
			// position, so the unpublished entry is dropped.
			for (int j = 0; j < buyInfoQryList.size(); j++) {
				BuyInfoQryResp.BuyInfoQry qry = buyInfoQryList.get(j);
				if(qry.getLatitude()==noPub.getLatitude()&&qry.getLongitude() == noPub.getLongitude()){
					flag=true;
					break;
				}
			}
			if(flag){
				noPubList.remove(i);
				i--;
				continue;
			}
		}
		
	}

    /**
     * The index is not used; each call inflates the marker layout and turns it into a descriptor.
     */
    private BitmapDescriptor createIconMarker(int i) {
		TextView tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.item_marker, null);
		return BitmapDescriptorFactory.fromView(tv);
    }
    
    /**
     * Replaces mIconMaker with a fresh descriptor, which onDestroy recycles.
     */
    private void resetIconMaker(){
		TextView tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.item_marker, null);
	    mIconMaker = BitmapDescriptorFactory.fromView(tv);
    }
    
    /**
     * Maps one filter to its query value, returning an empty string when the filter is unset.
     */
    private String getBuyCondition(ConfigHelper.ConditionParam conditionParam) {
        String buyCondition = "";
        if (conditionParam == ConfigHelper.ConditionParam.品类) {
            ConfigResp.CodeItem codeItem = mSearchHelpListener.getBuyCategoryItem();
            // A null item or code gives an empty string; otherwise the code passes through
            // checkIfNoLimit2Empty.
            buyCondition = codeItem != null && codeItem.getItem_code() != null ? ConfigHelper.checkIfNoLimit2Empty(codeItem.getItem_code()) : "";
        } else if (conditionParam == ConfigHelper.ConditionParam.品种名) {
            // The breed name is sent only when a category is set, and the breed text "全部" counts
            // as unset.
            String categoryParam = getBuyCondition(ConfigHelper.ConditionParam.品类);
            if (TextUtils.isEmpty(categoryParam)) {
                buyCondition = "";
            } else {
                ConfigResp.CodeItem codeItem = mSearchHelpListener.getBuySpecItem();
                buyCondition = (codeItem == null || TextUtils.isEmpty(codeItem.getItem_texts()) || codeItem.getItem_texts().equals("全部"))
                        ? "" : codeItem.getItem_texts();
            }
        } else if (conditionParam == ConfigHelper.ConditionParam.收购价格) {
            buyCondition = getSXParam("PRICE_INFO");
        } else if (conditionParam == ConfigHelper.ConditionParam.收购量) {
            buyCondition = getSXParam("WEIGHT");
        } else if (conditionParam == ConfigHelper.ConditionParam.水分) {
            buyCondition = getSXParam("WATER_RATE");
        } else if (conditionParam == ConfigHelper.ConditionParam.成熟期) {
            buyCondition = getSXParam("MATURATION");
        } else if (conditionParam == ConfigHelper.ConditionParam.排序) {
            buyCondition = getSXParam("SORT_CODE");
        }
        return buyCondition;
    }

    /**
     * Returns the first item code of the first ParamData whose dic_code matches, passed through
     * checkIfNoLimit2Empty. No match, or any exception from null lists, an empty item list or an
     * unset listener, gives an empty string.
     */
    private String getSXParam(String dic_code) {
        try {
            List<ConfigResp.ParamData> paramDatas = mSearchHelpListener.getBuySelectParamDatas();
            for (int i = 0; i < paramDatas.size(); i++) {
                if (paramDatas.get(i).getDic_code().equals(dic_code)) {
                    ConfigResp.CodeItem codeItem = paramDatas.get(i).getDic_code_item_list().get(0);
                    return ConfigHelper.checkIfNoLimit2Empty(codeItem.getItem_code());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void setSearchHelpListener(SearchHelpListener fragment) {
        this.mSearchHelpListener = fragment;
    }
    
    /**
     * Clears isLoading so a new condition always starts a fresh query even while an older one is
     * pending; if the conditions differ, the older reply is dropped by the parameter comparison.
     */
    public void conditionSearch() {
    	isLoading=false;
        refresh();
    }
    
    private void locationToSelectArea() {
    	// The map is centered on the selected area only when both area and city are set.
    	if(TextUtils.isEmpty(userInfoUtil.getAreaName())||TextUtils.isEmpty(userInfoUtil.getCity())){
			//没有选择市 县信息，不能定位
			return;
		}

		// Any earlier geocoder is destroyed first so only one lookup is pending.
		if(geoCoder!=null){
			geoCoder.destroy();
			geoCoder=null;
		}
		geoCoder = GeoCoder.newInstance();
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			    if (result != null && result.getLocation() != null) {
			        // Setting hasMoveTo stops the first location fix from recentering the map
			        // afterwards.
			        hasMoveTo=true;
			        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
			    }
			    geoCoder.destroy();
			}
			
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
			}
		};
		geoCoder.setOnGetGeoCodeResultListener(listener);
		// The area name is used as both city and address for the lookup.
		geoCoder.geocode(new GeoCodeOption().city(userInfoUtil.getAreaName()).address(userInfoUtil.getAreaName()));
	}
    
    public void onVisible(){
		// Resumes the map and starts location updates. A deferred area change reloads; otherwise
		// the first load runs when idle with an empty list.
		mMapView.onResume();
        if(mLocationClient!=null&&!mLocationClient.isStarted()){
			mLocationClient.start();
		}

        if (mAreaChanged){
        	mAreaChanged =false;
            reload4AreaChanged();
        }else if(!isLoading&&buyInfoQryList.isEmpty()){
    		//第一次加载数据
    		refresh();
			locationToSelectArea();
    	}
        // Set last, so an area event arriving during the calls above is still deferred rather than
        // applied twice.
        mVisible=true;
    }

    public void onInVisible(){
    	// From here area events are deferred, and location updates stop while hidden.
    	mVisible=false;
        mMapView.onPause();
		if(mLocationClient!=null){
			mLocationClient.stop();
		}
    }
    
    public void onDestroy(){
		// Every cached and single descriptor is recycled, then the geocoder and map view are
		// released.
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
		
		if(mIconMaker!=null){
			mIconMaker.recycle();
		}
		
		if(mCurrentMarker!=null){
			mCurrentMarker.recycle();
		}
		
		if(geoCoder!=null){
			geoCoder.destroy();
			geoCoder=null;
		}
		
		mMapView.onDestroy();
		// Clearing the reference makes the location listener ignore late fixes.
		mMapView=null;
		
		EventBus.getDefault().unregister(this);
    }

    /**
     * Receives the area-changed event; the Boolean payload is ignored. The reload runs now when
     * visible, otherwise at the next onVisible.
     */
    @Subscriber(tag = "tag_area_changed")
    private void updateAreaWithTag(Boolean b) {
        KJLoger.debug(BuyDelegateNew.class.getSimpleName() + ":updateAreaWithTag");
        if (mVisible) {
            reload4AreaChanged();
        } else {
            mAreaChanged = true;
        }
    }

    private void reload4AreaChanged() {
        // Forces a reload even while a request is pending: clearing isLoading and closing the
        // indicators keeps refresh from skipping.
        isLoading = false;
        mPullToRefreshView.onHeaderRefreshComplete();
        mPullToRefreshView.onFooterRefreshComplete();
        refresh();
        locationToSelectArea();
    }
    
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A fix after onDestroy finds mMapView null and is ignored.
			if (location == null || mMapView == null) {
                return;
            }
            // Only the first fix is used; later fixes every ten seconds are ignored, so the marker
            // stays at the first position.
            if (mCurrentMarker != null && mLocationLatLng != null) {
                return;
            }
            mLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            View v = getActivity().getLayoutInflater().inflate(R.layout.item_marker, null);
            v.setBackgroundResource(R.drawable.icon_geo);
            mCurrentMarker = BitmapDescriptorFactory.fromView(v);

            mBaiduMap.addOverlay(new MarkerOptions().position(mLocationLatLng)
                    .icon(mCurrentMarker).zIndex(5));
					
			// Centers on the fix only if nothing else has moved the camera yet.
			if(!hasMoveTo){
				hasMoveTo=true;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}
	}

    private class BuyInfoQryAdapter extends KJAdapter<BuyInfoQryResp.BuyInfoQry> {

        public BuyInfoQryAdapter(AbsListView view, Collection<BuyInfoQryResp.BuyInfoQry> mDatas) {
            super(view, mDatas, R.layout.item_business);
        }

        @Override
        public void convert(AdapterHolder helper, BuyInfoQryResp.BuyInfoQry item, boolean isScrolling, int position) {

            ImageView ivPortrait = helper.getView(R.id.iv_portrait);

            // While scrolling only a cached image or the default is shown, with no network load.
            if (isScrolling) {
                kjBitmap.displayCacheOrDefult(ivPortrait, Constants.BASE_DOWN_URL + item.getPic_url(), R.drawable.default_item);
            } else {
                // 加载中和加载失败时显示默认图片
                KJBitmap.Builder builder = new KJBitmap.Builder();
                builder.view(ivPortrait).imageUrl(Constants.BASE_DOWN_URL + item.getPic_url())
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
            int width = llRemain.getLayoutParams().width;
            if(width<0){
				tvTitle.getLayoutParams().width=tvTitle.getLayoutParams().width+width;
            }

            tvTitle.setText(UIHelper.getResult(item.getInfo_title()));
            tvDistance.setText(UIHelper.getResult(item.getSpace_distance(), "", "km"));
            tvNum.setText(Html.fromHtml("数量:"+UIHelper.dealWithNum(item.getBuy_num())+" <font color='red'>"
            		+UIHelper.dealWithPrice(item.getBuy_price())+"</font>"));
            tvDate.setText("发布于:" + UIHelper.getResult(DateUtil.countTime(item.getPub_date())));

            // The tvJZ badge shows only when the creator info rate is exactly "100%".
            if ("100%".equals(item.getCreator_info_rate())) {
                tvJZ.setVisibility(View.VISIBLE);
            } else {
                tvJZ.setVisibility(View.GONE);
            }

            // The first matching state wins: expert over enterprise over user. With none, the icon
            // is hidden but keeps its space.
            if ("10A".equals(item.getExport_aut_state())) {
                ivAuth.setVisibility(View.VISIBLE);
                ivAuth.setImageResource(R.drawable.ic_auth_expert);
            } else if ("10A".equals(item.getEnterprise_aut_state())) {
                ivAuth.setVisibility(View.VISIBLE);
                ivAuth.setImageResource(R.drawable.ic_auth_company);
            } else if ("10A".equals(item.getUser_aut_state())) {
                ivAuth.setVisibility(View.VISIBLE);
                ivAuth.setImageResource(R.drawable.ic_auth_person);
            } else {
                ivAuth.setVisibility(View.INVISIBLE);
            }
        }
    }
}
