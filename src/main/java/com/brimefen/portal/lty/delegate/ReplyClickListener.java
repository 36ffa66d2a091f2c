/*
 * Handles taps on a top-level comment row. A logged-out user is sent to login. For the publisher,
 * as isMyPublish decides, the reply bar opens with the comment stored as the EditText's tag, and
 * comment() reads it to send a reply. Other logged-in users get no reaction.
 */
package com.brimefen.portal.lty.delegate;

import android.view.View;
import android.view.View.OnClickListener;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.resp.ReplyResp;
import com.brimefen.portal.lty.util.KeyBoardUtil;
import com.brimefen.portal.lty.util.ToastUtil;

class ReplyClickListener implements OnClickListener {
    final BuyInfoDelegate delegate;
    final ReplyResp.Data item;

    ReplyClickListener(final BuyInfoDelegate delegate, final ReplyResp.Data data) {
        this.delegate = delegate;
        this.item = data;
    }

    @Override
    public void onClick(View v) {
        if (!delegate.mUserInfoUtil.getLoginState()) {
            ToastUtil.showToast("未登录，请先登录");
            ((BaseActivity) delegate.getActivity()).startActivityForLoginResult(111);
        } else {
            if (delegate.isMyPublish()) {//自己发布的信息
                delegate.mLlReplay.setVisibility(View.VISIBLE);
                // Text and hint reset only when switching to a different comment, so a draft
                // survives repeated taps on the same one.
                if (!item.equals(delegate.mEt_msg.getTag())) {
                    delegate.mEt_msg.setText(null);
                    delegate.mEt_msg.setTag(item);
                    delegate.mEt_msg.setHint("回复:" + item.getComment_user_nick_name());
                }
                delegate.mEt_msg.requestFocus();
                KeyBoardUtil.showSoftkeyboard(delegate.mEt_msg);
            }
        }
    }
}
