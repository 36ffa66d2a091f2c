/*
 * Question-succeeded screen; it only names the delegate class for BaseActivity, and the delegate
 * reads the extras.
 */
package com.brimefen.portal.lty.ui.activity;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.RecordSuccessDelegate;

/**
 * 描述：提问成功Activity（委托读取 key_from 与 key_expert_id）
 **/
public class RecordSuccessActivity extends BaseActivity<RecordSuccessDelegate> {

    @Override
    protected Class<RecordSuccessDelegate> getDelegateClass() {
        return RecordSuccessDelegate.class;
    }
}
