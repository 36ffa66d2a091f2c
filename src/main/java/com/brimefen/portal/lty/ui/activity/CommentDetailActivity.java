/*
 * Comment detail screen; it adds nothing beyond naming CommentDetailDelegate as its delegate.
 */
package com.brimefen.portal.lty.ui.activity;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.CommentDetailDelegate;

/**
 * 描述：评论详情Activity

 **/

public class CommentDetailActivity extends BaseActivity<CommentDetailDelegate>{

    @Override
    protected Class getDelegateClass() {
        return CommentDetailDelegate.class;
    }
}
