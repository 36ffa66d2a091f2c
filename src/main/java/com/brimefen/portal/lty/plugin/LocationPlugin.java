/*
 * Web-bridge plugin with two actions. GPS starts a location request through the location SDK and
 * returns the result as JSON. getDistance returns the distance between two coordinates as a
 * string. The static mLocationClient acts as a busy flag: it is set when a request starts and
 * cleared once a result or error is sent, and MyLocationListener reports through mNJCallback.
 */
package com.brimefen.portal.lty.plugin;

import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.brimefen.portal.lty.modle.LocationVO;
import com.zenronix.nj.NJCallback;
import com.zenronix.nj.NJPlugin;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class LocationPlugin extends NJPlugin {

    private static final String TAG = LocationPlugin.class.getSimpleName();
    private static final boolean DBG = true;
    private static final String ACTION_GET_LOCATION = "GPS";
    private static final String ACTION_GET_DISTANCE = "getDistance";

    /**
     * Callback of the latest GPS call; the location listener reports to whatever is stored here
     * when a fix arrives.
     */
    private NJCallback mNJCallback;

    // 百度定位
    private static LocationClient mLocationClient = null;
    private LocationManager mLocationManager;

    @Override
    public void execute(String action, JSONArray args, NJCallback callback) throws JSONException {
        switch (action) {
            case ACTION_GET_LOCATION:
                // Replaced even while a request is running, so that request's result goes to the
                // newest caller and the earlier caller gets no reply.
                this.mNJCallback = callback;
                // 过滤定位请求，避免同时多次定位
                if (mLocationClient == null) {
                    baiduGps();
                }
                break;
            case ACTION_GET_DISTANCE:
                // Read in order as first latitude, first longitude, second latitude, second
                // longitude; a missing or non-numeric entry throws JSONException out of execute.
                double lan1 = args.getDouble(0);
                double lon1 = args.getDouble(1);
                double lan2 = args.getDouble(2);
                double lon2 = args.getDouble(3);
                callback.success(getDistance(lan1, lon1, lan2, lon2) + "");
                break;
            default:
                callback.error("Action not found.");
                break;
        }
    }


    /**
     * Wraps both pairs as LatLng points and lets the map SDK compute the distance between them.
     */
    private double getDistance(double lan1, double lon1, double lan2, double lon2) {
        LatLng latLng0 = new LatLng(lan1, lon1);
        LatLng latLng1 = new LatLng(lan2, lon2);
        return DistanceUtil.getDistance(latLng0, latLng1);
    }

    private void baiduGps() {
        // One-shot defaults: no marker key, a 1000 ms scan span, no stop time and no save flag, so
        // the listener stops the client on the first result.
        baiduGps(null, 1000, null, false);
    }

    /**
     * 百度GPS定位
     *
     * @param markerIds    位置标识
     * @param timeInterval 位置查询间隔（毫秒）
     * @param stopTime     停止时间
     * @param isSave       是否保存定时查询
     */
    private void baiduGps(String markerIds, int timeInterval, Date stopTime, boolean isSave) {

        if (mLocationManager != null) {
            mLocationManager.removeGpsStatusListener(listener);
        }
        Log.i("百度定位开始", "开始监听");

        // A new client is created for every request and stored in the static field, which makes
        // execute skip further GPS requests until the listener clears it.
        mLocationClient = new LocationClient(mActivity.getApplicationContext()); // 声明LocationClient类
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 高精度定位模式
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(timeInterval);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);// 设置定位结果包含手机机头 的方向
        option.setProdName("lty"); // 设置产品线名称
        mLocationClient.setLocOption(option);
        // The stop time passed here decides whether the listener stops the client on the first
        // result or keeps it running until that time.
        mLocationClient.registerLocationListener(new MyLocationListener(markerIds, isSave, stopTime)); // 注册监听函数
        mLocationClient.start();
    }

    /**
     * Logs GPS status events; on a satellite status event it counts the reported satellites.
     */
    GpsStatus.Listener listener = new GpsStatus.Listener() {

        @Override
        public void onGpsStatusChanged(int event) {
            switch (event) {
                case GpsStatus.GPS_EVENT_STOPPED:
                    Log.i(TAG, "定位结束");

                    break;
                case GpsStatus.GPS_EVENT_STARTED:
                    Log.i(TAG, "定位启动");

                    break;
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    Log.d(TAG, "第一次定位");

                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    Log.i(TAG, "卫星状态改变");
                    // 获取当前状态
                    GpsStatus gpsStatus = mLocationManager.getGpsStatus(null);
                    // 获取卫星颗数的默认最大值
                    int maxSatellites = gpsStatus.getMaxSatellites();
                    // GpsSatellite对象集合
                    Iterator<GpsSatellite> iters = gpsStatus.getSatellites()
                            .iterator();
                    int count = 0;
                    // Counting ends when the iterator runs out or once count passes maxSatellites;
                    // with a maximum of 12 and more satellites listed, it prints 13.
                    while (iters.hasNext() && count <= maxSatellites) {
                        iters.next();
                        count++;
                    }
                    System.out.println("搜索到：" + count + "颗卫星");
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Receives fixes from the location client; the constructors differ only in which of key, save
     * flag and end time they set.
     */
    private class MyLocationListener implements BDLocationListener {
        private String key;
        private boolean isSave;
        private Date endTime;

        public MyLocationListener() {
            super();
        }

        public MyLocationListener(Date endTime) {
            super();
            this.endTime = endTime;
        }

        public MyLocationListener(boolean isSave, Date endTime) {
            super();
            this.isSave = isSave;
            this.endTime = endTime;
        }

        public MyLocationListener(String key, boolean isSave, Date endTime) {
            super();
            this.key = key;
            this.isSave = isSave;
            this.endTime = endTime;
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.d(TAG, "onReceiveLocation: ....");
            if (location != null && mLocationClient != null) {
                // With no end time the request is one-shot, so the client stops on the first fix,
                // even one whose type marks a failure.
                if (this.endTime == null) {
                    mLocationClient.stop(); // 停止定位服务
                } else {
                    Calendar nowTime = Calendar.getInstance();
                    // When an end time is set, the client keeps running until that time has
                    // passed. It is still cleared below (mLocationClient = null), so later fixes
                    // are dropped.
                    if (nowTime.after(this.endTime)) {
                        mLocationClient.stop();
                    }
                }
                int locType = location.getLocType();
                // Only GPS, network, offline and cache fix types count as success; any other type
                // is sent as an error with its numeric type appended.
                if (locType != BDLocation.TypeGpsLocation && locType != BDLocation.TypeNetWorkLocation
                        && locType != BDLocation.TypeOffLineLocation && locType != BDLocation.TypeCacheLocation) {
                    mNJCallback.error("Location failed: " + locType);
                    // Clearing the client here lets the next GPS request start a new one.
                    mLocationClient = null;
                    return;
                }
                // Coordinates become strings by concatenation and are wrapped in LocationVO, then
                // Gson turns that into the JSON string sent to the caller.
                LocationVO locationVO = new LocationVO();
                locationVO.setLongitude(location.getLongitude() + "");
                locationVO.setLantitude(location.getLatitude() + "");
                locationVO.setAddress(location.getAddrStr());
                Gson g = new Gson();
                String result = g.toJson(locationVO);
                Log.d(TAG, "result=" + result);
                mNJCallback.success(result);
                mLocationClient = null;
            }
        }
    }
}
