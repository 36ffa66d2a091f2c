/*
 * Shows its screen by binding AboutDelegate through BaseActivity; onCreate only defers to the base
 * class.
 */
package com.brimefen.portal.lty.ui.activity;

import android.os.Bundle;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.AboutDelegate;

public class AboutActivity extends BaseActivity<AboutDelegate> {

    @Override
    protected Class<AboutDelegate> getDelegateClass() {
        return AboutDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    
}
