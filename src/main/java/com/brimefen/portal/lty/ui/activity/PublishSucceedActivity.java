/*
 * Publish-succeeded screen; it only names the delegate class for BaseActivity, and the delegate
 * does the rest.
 */
package com.brimefen.portal.lty.ui.activity;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.PublishSucceedDelegate;

/**
 * 描述：发布成功Activity（委托把 key_from 传给我的发布）
 **/
public class PublishSucceedActivity extends BaseActivity<PublishSucceedDelegate> {

    @Override
    protected Class<PublishSucceedDelegate> getDelegateClass() {
        return PublishSucceedDelegate.class;
    }
}
