/*
 * Message-list screen host; onCreate calls MsgListDelegate.init after the superclass, so
 * viewDelegate must already exist once super.onCreate returns.
 */
package com.brimefen.portal.lty.ui.activity;

import android.os.Bundle;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.MsgListDelegate;

public class MsgListActivity extends BaseActivity<MsgListDelegate> {

    @Override
    protected Class<MsgListDelegate> getDelegateClass() {
        return MsgListDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewDelegate.init();
    }
}
