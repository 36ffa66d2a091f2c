/*
 * My QR code screen: it names the delegate and calls the delegate's onDestroy before the
 * activity's own teardown.
 */
package com.brimefen.portal.lty.ui.activity;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.My2BarcodeDelegate;

/**
 * 描述：我的二维码Activity
 **/
public class My2BarcodeActivity extends BaseActivity<My2BarcodeDelegate> {

    @Override
    protected Class<My2BarcodeDelegate> getDelegateClass() {
        return My2BarcodeDelegate.class;
    }

    @Override
    protected void onDestroy() {
        viewDelegate.onDestroy();
        super.onDestroy();
    }
}
