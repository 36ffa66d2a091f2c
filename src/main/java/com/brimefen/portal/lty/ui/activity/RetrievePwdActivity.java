/*
 * Password recovery screen; it only names the delegate class that BaseActivity builds the screen
 * from.
 */
package com.brimefen.portal.lty.ui.activity;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.RetrievePwdDelegate;

/**
 * 描述：找回密码Activity
 **/
public class RetrievePwdActivity extends BaseActivity<RetrievePwdDelegate> {

    @Override
    protected Class<RetrievePwdDelegate> getDelegateClass() {
        return RetrievePwdDelegate.class;
    }
}
