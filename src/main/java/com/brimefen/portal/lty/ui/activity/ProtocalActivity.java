/*
 * Service agreement screen; it only tells BaseActivity which delegate class to use.
 */
package com.brimefen.portal.lty.ui.activity;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.ProtocalDelegate;

/**
 * 描述：服务协议Activity
 **/
public class ProtocalActivity extends BaseActivity<ProtocalDelegate> {

    @Override
    protected Class<ProtocalDelegate> getDelegateClass() {
        return ProtocalDelegate.class;
    }
}
