/*
 * Login screen host whose only job is to name LoginDelegate as the view delegate for BaseActivity.
 */
package com.brimefen.portal.lty.ui.activity;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.LoginDelegate;

public class LoginActivity extends BaseActivity<LoginDelegate> {
    @Override
    protected Class<LoginDelegate> getDelegateClass() {
        return LoginDelegate.class;
    }
}
