/*
 * Crops screen host: MyCropsDelegate is cleaned up before super.onDestroy, and the back key is
 * handed entirely to the delegate.
 */
package com.brimefen.portal.lty.ui.activity;

import android.view.KeyEvent;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.MyCropsDelegate;

public class MyCropsActivity extends BaseActivity<MyCropsDelegate> {

    @Override
    protected Class getDelegateClass() {
        return MyCropsDelegate.class;
    }

    @Override
    protected void onDestroy() {
        viewDelegate.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The superclass is not called for back, so the delegate's return value alone decides
            // whether the press counts as handled.
            return viewDelegate.backControl();
        }
        return super.onKeyDown(keyCode, event);
    }
}
