/*
 * Shows a location on a map view held by ViewLocationDelegate. onCreate reads longitude and
 * latitude from string intent extras and passes them to the delegate's init, and the resume, pause
 * and destroy callbacks forward to the delegate's map view.
 */
package com.brimefen.portal.lty.ui.activity;

import android.os.Bundle;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.ViewLocationDelegate;

/**
 * 查看位置Activity
 */

public class ViewLocationActivity extends BaseActivity<ViewLocationDelegate> {

    /**
     * Both coordinates must be put in the intent as String extras, because they are read with
     * getStringExtra and then parsed as doubles.
     */
    public static final String KEY_LONGITUDE = "key_longitude";
    public static final String KEY_LATITUDE = "key_latitude";

    @Override
    protected Class<ViewLocationDelegate> getDelegateClass() {
        return ViewLocationDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            double longitude = Double.parseDouble(getIntent().getStringExtra(KEY_LONGITUDE));
            double latitude = Double.parseDouble(getIntent().getStringExtra(KEY_LATITUDE));
            viewDelegate.init(longitude, latitude);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("start this activity must set intent contain key_longitude and key_latitude for lacation longitude and latitude.");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewDelegate.mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewDelegate.mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        viewDelegate.mMapView.onDestroy();
        // Drops the delegate's reference once the map view has been destroyed.
        viewDelegate.mMapView = null;
        super.onDestroy();
    }

}
