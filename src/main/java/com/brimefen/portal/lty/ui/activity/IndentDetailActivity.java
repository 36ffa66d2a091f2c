/*
 * Order detail screen. After a comment succeeds (request IndentDelegate.COMMENT_INDENT with result
 * CommentDelegate.COMMENT_SUCCEED), it jumps to MainActivity if opened from a notification;
 * otherwise the delegate runs its post-comment return. Back runs that same return when dealType is
 * "to_comment" and finishes otherwise.
 */
package com.brimefen.portal.lty.ui.activity;

import android.content.Intent;
import android.view.KeyEvent;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.CommentDelegate;
import com.brimefen.portal.lty.delegate.IndentDelegate;
import com.brimefen.portal.lty.delegate.IndentDetailDelegate;
import com.brimefen.portal.lty.ui.UIHelper;

/**
 * 描述：订单详情Activity
 **/
public class IndentDetailActivity extends BaseActivity<IndentDetailDelegate> {

    @Override
    protected Class getDelegateClass() {
        return IndentDetailDelegate.class;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == IndentDelegate.COMMENT_INDENT && resultCode == CommentDelegate.COMMENT_SUCCEED) {
            if (viewDelegate.isFromNotification){
                UIHelper.skipActivity(this,MainActivity.class);
            } else {
                viewDelegate.commentSucceedAndBack();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //如果是待评价进入的订单详情，返回时走评论后的返回逻辑
            if ("to_comment".equals(viewDelegate.dealType)) {
                viewDelegate.commentSucceedAndBack();
            } else {
                finish();
            }
        }

        // Back is not consumed, so super.onKeyDown still runs after either branch above.
        return super.onKeyDown(keyCode, event);
    }
}
