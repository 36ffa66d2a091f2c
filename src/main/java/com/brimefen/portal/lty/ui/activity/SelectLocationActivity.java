/*
 * Location picking screen. It gives the delegate the optional key_area on create and forwards
 * resume, pause and destroy.
 */
package com.brimefen.portal.lty.ui.activity;

import android.os.Bundle;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.SelectLocationDelegate;

/**
 * 描述：选择地址Activity，返回 RESULT_OK 与 "key_location"
 **/
public class SelectLocationActivity extends BaseActivity<SelectLocationDelegate> {

    @Override
    protected Class<SelectLocationDelegate> getDelegateClass() {
        return SelectLocationDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The area is optional; the delegate sets up the map and the location client.
        viewDelegate.init(getIntent().getStringExtra("key_area"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The delegate resumes after the base, and pauses and is destroyed before it, so its work
        // stays inside the activity's active span at both ends.
        viewDelegate.onResume();
    }

    @Override
    protected void onPause() {
        viewDelegate.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        viewDelegate.onDestroy();
        super.onDestroy();
    }
}
