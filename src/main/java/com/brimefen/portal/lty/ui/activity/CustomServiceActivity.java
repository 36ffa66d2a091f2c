/*
 * Customer service screen backed by CustomServiceDelegate. Its only logic of its own is in
 * onActivityResult, where a RESULT_OK for request code 2321 opens FeedBackActivity.
 */
package com.brimefen.portal.lty.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.CustomServiceDelegate;
import com.brimefen.portal.lty.ui.UIHelper;

/**
 * 描述：客服Activity
 **/
public class CustomServiceActivity extends BaseActivity<CustomServiceDelegate> {

    @Override
    protected Class<CustomServiceDelegate> getDelegateClass() {
        return CustomServiceDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 登录成功后继续进入意见反馈
        if (requestCode == 2321 && resultCode == Activity.RESULT_OK) {
            UIHelper.showActivity(this, FeedBackActivity.class);
        }
    }
}
