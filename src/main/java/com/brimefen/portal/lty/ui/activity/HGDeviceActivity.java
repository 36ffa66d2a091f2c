/*
 * Opens the HG device screen; it only names HGDeviceDelegate, and onCreate adds nothing to the
 * base class.
 */
package com.brimefen.portal.lty.ui.activity;

import android.os.Bundle;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.HGDeviceDelegate;

/**
 * 描述：HG设备Activity
 **/
public class HGDeviceActivity extends BaseActivity<HGDeviceDelegate>{
    @Override
    protected Class<HGDeviceDelegate> getDelegateClass() {
        return HGDeviceDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
