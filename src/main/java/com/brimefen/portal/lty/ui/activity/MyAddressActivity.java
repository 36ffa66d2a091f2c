/*
 * Address screen host naming MyAddressDelegate for BaseActivity; onCreate adds nothing beyond the
 * superclass call, so behaviour lives in the delegate and base class.
 */
package com.brimefen.portal.lty.ui.activity;

import android.os.Bundle;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.MyAddressDelegate;

public class MyAddressActivity extends BaseActivity<MyAddressDelegate> {

    @Override
    protected Class<MyAddressDelegate> getDelegateClass() {
        return MyAddressDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
