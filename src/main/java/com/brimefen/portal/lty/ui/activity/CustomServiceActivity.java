package com.brimefen.portal.lty.ui.activity;

import android.os.Bundle;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.CustomServiceDelegate;

/**
 * 描述：客服Activity
 **/
public class CustomServiceActivity extends BaseActivity<CustomServiceDelegate> {

    @Override
    protected Class<CustomServiceDelegate> getDelegateClass() {
        // The base class presumably builds its view delegate from this class, so it must match the
        // type parameter.
        return CustomServiceDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
}
