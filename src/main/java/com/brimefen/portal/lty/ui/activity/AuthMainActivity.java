package com.brimefen.portal.lty.ui.activity;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.AuthMainDelegate;

/**
 * 描述：认证主页Activity
 **/
public class AuthMainActivity extends BaseActivity<AuthMainDelegate> {

    @Override
    protected Class<AuthMainDelegate> getDelegateClass() {
        return AuthMainDelegate.class;
    }

    @Override
    protected void onResume() {
        // super.onResume runs first, so the activity is fully resumed before the delegate
        // re-queries the auth state.
        super.onResume();
        // Re-queries the auth state on every return, e.g. after an application was submitted.
        viewDelegate.onVisible();
    }
}
