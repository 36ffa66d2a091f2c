/*
 * Binds the screen to WeatherDelegate and, once BaseActivity's onCreate has run, hands the
 * activity itself to the delegate's init, which does the rest of the setup.
 */
package com.brimefen.portal.lty.ui.activity;

import android.os.Bundle;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.WeatherDelegate;

public class WeatherActivity extends BaseActivity<WeatherDelegate> {
    @Override
    protected Class<WeatherDelegate> getDelegateClass() {
        return WeatherDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewDelegate.init(this);
    }


}
