/*
 * Sends comments and replies to the server and reports the outcome through OnCommentListener.
 * comment checks the login ticket and the text, and disables the send button while the request
 * runs. On success it clears the input and hides the keyboard. reply posts without those checks.
 * Both ignore results once the activity is finishing.
 */
package com.brimefen.portal.lty.util;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.brimefen.portal.lty.api.CallBack;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.ui.UIHelper;

public class CommentUtil {
    /**
     * Values passed as type to comment to mark a buy, sell-short or reply comment.
     */
    public static String BUY = "0";//买入 type
    public static String SELL = "1";//卖空 type
    public static String REPLY = "2";//回复 type

    public interface OnCommentListener {
        void onSucceed();

        void onFail();
    }

    /**
     * 点评的 工具方法，统一 买/卖/回复点评的业务逻辑
     *
     * @param et                点评动态 编辑框
     */
    public static void comment(final Activity context, final String ticket,
                               final Button btn, final EditText et,
                               String comment, String type, String infoID,
                               final OnCommentListener onCommentListener) {
        // An empty ticket or comment stops here with a toast, before the button is disabled, so
        // the button stays usable.
        if (TextUtils.isEmpty(ticket)) {

            ToastUtil.showToast("登录信息有误，请重新登录");
            return;
        }

        if (TextUtils.isEmpty(comment)) {
            ToastUtil.showToast("请输入评论内容");
            return;
        }

        // Disabled to block a second send while the request is pending. Every result path that
        // gets past the isFinishing check turns it back on.
        btn.setEnabled(false);
        HttpApi.commentUpdate(context, ticket, infoID, type, comment, new CallBack(context, true) {

            @Override
            public void onSuccess(String t) {
                if (context.isFinishing()) {
                    return;
                }
                super.onSuccess(t);
                btn.setEnabled(true);
                BaseResp baseResp = BaseResp.analyzeResp(t, "评论");
                // Success needs a parsed response with a non-empty msg. Without a listener the
                // call is routed to onFailure, which then only re-enables the button.
                if (baseResp != null && !TextUtils.isEmpty(baseResp.getMsg())) {
                    et.setText("");

                    KeyBoardUtil.hideSoftKeyboard(context);

                    if (onCommentListener != null) {
                        onCommentListener.onSucceed();
                    } else {
                        onFailure(-1, "评论失败");
                    }
                } else {
                    btn.setEnabled(true);
                    onFailure(-1, "评论失败");
                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (context.isFinishing()) {
                    return;
                }
                super.onFailure(errorNo, strMsg);

                btn.setEnabled(true);
                if (onCommentListener != null) {
                    onCommentListener.onFail();
                }

            }
        });
    }

    /**
     * Unlike comment, this does no ticket or content check and manages no button; any parsed
     * response counts as success.
     */
    public static void reply(final Activity context, String ticket, String obj_id, String obj_type,
                             String reply_comment_id, String reply_user_id, String reply_content, final OnCommentListener onCommentListener) {

        HttpApi.reply(context, ticket, obj_id, reply_comment_id, obj_type, reply_content, reply_user_id, new CallBack(context, true) {
            @Override
            public void onSuccess(String t) {
                if (context.isFinishing()) {
                    return;
                }
                super.onSuccess(t);
                BaseResp baseResp = BaseResp.analyzeResp(t, "回复");
                if (baseResp != null) {
                    if (onCommentListener != null) {
                        onCommentListener.onSucceed();
                    } else {
                        onFailure(-1, "回复失败");
                    }
                } else {
                    onFailure(-1, "回复失败");
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (context.isFinishing()) {
                    return;
                }
                super.onFailure(errorNo, strMsg);
                // Failure only shows an error message; the listener's onFail is not called here.
                UIHelper.showError(strMsg, "回复失败");
            }
        });

    }
}
