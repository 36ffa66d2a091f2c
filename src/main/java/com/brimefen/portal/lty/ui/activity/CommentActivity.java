/*
 * Comment screen; it adds nothing beyond naming CommentDelegate as its delegate.
 */
package com.brimefen.portal.lty.ui.activity;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.CommentDelegate;

/**
 * 描述：评论Activity
 **/
public class CommentActivity extends BaseActivity<CommentDelegate> {
    @Override
    protected Class getDelegateClass() {
        return CommentDelegate.class;
    }
}
