/*
 * Password-change screen host; it names ModifyPwdDelegate for BaseActivity and adds no behaviour,
 * since onCreate only forwards to the superclass.
 */
package com.brimefen.portal.lty.ui.activity;

import android.os.Bundle;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.ModifyPwdDelegate;

public class ModifyPwdActivity extends BaseActivity<ModifyPwdDelegate> {

    @Override
    protected Class<ModifyPwdDelegate> getDelegateClass() {
        return ModifyPwdDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
