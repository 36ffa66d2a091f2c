/*
 * Feedback screen, opened from the customer service screen when its request 2321 returns
 * RESULT_OK; it only names FeedBackDelegate.
 */
package com.brimefen.portal.lty.ui.activity;

import android.os.Bundle;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.FeedBackDelegate;

/**
 * 描述：意见反馈Activity
 **/
public class FeedBackActivity extends BaseActivity<FeedBackDelegate> {

    @Override
    protected Class<FeedBackDelegate> getDelegateClass() {
        return FeedBackDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
