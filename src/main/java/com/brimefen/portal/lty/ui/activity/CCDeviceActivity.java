/*
 * Opens the CC device screen; it only names CCDeviceDelegate as its delegate, and onCreate adds
 * nothing to the base class.
 */
package com.brimefen.portal.lty.ui.activity;

import android.os.Bundle;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.CCDeviceDelegate;

/**
 * 描述：CC设备Activity
 **/
public class CCDeviceActivity extends BaseActivity<CCDeviceDelegate> {

    @Override
    protected Class<CCDeviceDelegate> getDelegateClass() {
        return CCDeviceDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

}
