/*
 * Registration-succeeded screen; it only names the delegate class that BaseActivity builds the
 * screen from.
 */
package com.brimefen.portal.lty.ui.activity;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.RegisterSucceedDelegate;

/**
 * 描述：注册成功Activity
 **/
public class RegisterSucceedActivity extends BaseActivity<RegisterSucceedDelegate> {

    @Override
    protected Class<RegisterSucceedDelegate> getDelegateClass() {
        return RegisterSucceedDelegate.class;
    }
}
