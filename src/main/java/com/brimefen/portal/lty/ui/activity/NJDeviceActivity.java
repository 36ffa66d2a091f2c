/*
 * Device screen host that names NJDeviceDelegate for BaseActivity; onCreate only calls the
 * superclass, so behaviour sits in the delegate and base class.
 */
package com.brimefen.portal.lty.ui.activity;

import android.os.Bundle;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.NJDeviceDelegate;

public class NJDeviceActivity extends BaseActivity<NJDeviceDelegate> {
    @Override
    protected Class<NJDeviceDelegate> getDelegateClass() {
        return NJDeviceDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
