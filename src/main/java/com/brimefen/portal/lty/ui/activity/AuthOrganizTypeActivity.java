/*
 * Binds AuthOrganizTypeDelegate as this screen's view; onCreate only defers to BaseActivity, so
 * the delegate supplies everything shown.
 */
package com.brimefen.portal.lty.ui.activity;

import android.os.Bundle;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.AuthOrganizTypeDelegate;

public class AuthOrganizTypeActivity extends BaseActivity<AuthOrganizTypeDelegate>{
    @Override
    protected Class<AuthOrganizTypeDelegate> getDelegateClass() {
        return AuthOrganizTypeDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
