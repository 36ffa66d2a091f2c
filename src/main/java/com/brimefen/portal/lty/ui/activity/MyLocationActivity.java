/*
 * Location-picking screen host: MyLocationDelegate is initialised on create and destroyed before
 * the superclass. A successful result for REQUEST_ADDRESS carries a ReverseGeoCodeResult under
 * "key_location", which is handed to the delegate. AreaInfos is the serializable record carried
 * under KEY_AREA_INFOS.
 */
package com.brimefen.portal.lty.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.MyLocationDelegate;

import java.io.Serializable;

public class MyLocationActivity extends BaseActivity<MyLocationDelegate> {

    /**
     * PerfectActivity reads its location result with this same literal, so the two must match.
     */
    public static final String KEY_AREA_INFOS = "key_area_infos";

    public static final int REQUEST_ADDRESS = 1;

    @Override
    protected Class<MyLocationDelegate> getDelegateClass() {
        return MyLocationDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewDelegate.init();
    }

    @Override
    protected void onDestroy() {
        viewDelegate.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_ADDRESS) {
            viewDelegate.setAddress((ReverseGeoCodeResult) data.getParcelableExtra("key_location"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Serializable value holder; the coordinates are kept as strings like the administrative
     * names, so callers must parse them if they need numbers.
     */
    public static class AreaInfos implements Serializable {
        public String longitude;
        public String latitude;
        public String province;
        public String city;
        public String area;
        public String address;

        public AreaInfos(String longitude, String latitude, String province, String city, String area, String address) {
            this.longitude = longitude;
            this.latitude = latitude;
            this.province = province;
            this.city = city;
            this.area = area;
            this.address = address;
        }
    }

}
