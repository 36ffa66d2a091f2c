/*
 * Splash screen that uses its own layout and hides the shared title bar.
 */
package com.brimefen.portal.lty.delegate;

import android.view.View;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseDelegate;

/**
 * 闪屏界面
 */
public class SplashDelegate extends BaseDelegate {


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mRlTitle.setVisibility(View.GONE);
    }

}
