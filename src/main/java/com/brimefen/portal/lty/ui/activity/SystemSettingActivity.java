/*
 * System settings screen: the delegate's onResume runs after each super.onResume, so it is called
 * every time the screen comes back to the front.
 */
package com.brimefen.portal.lty.ui.activity;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.SystemSettingDelegate;

/**
 * 描述：系统设置Activity
 **/
public class SystemSettingActivity extends BaseActivity<SystemSettingDelegate> {

    @Override
    protected Class<SystemSettingDelegate> getDelegateClass() {
        return SystemSettingDelegate.class;
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewDelegate.onResume();
    }
}
