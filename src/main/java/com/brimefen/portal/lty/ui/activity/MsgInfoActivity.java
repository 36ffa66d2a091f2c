/*
 * Message-detail screen host: onCreate initialises MsgInfoDelegate. On the back key,
 * UIHelper.skipToMainForMsg decides whether the screen leaves through the main screen instead of
 * by normal back handling. The constants are intent-extra keys and message-type strings that
 * callers share with this screen.
 */
package com.brimefen.portal.lty.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.MsgInfoDelegate;
import com.brimefen.portal.lty.ui.UIHelper;

public class MsgInfoActivity extends BaseActivity<MsgInfoDelegate> {

    /**
     * Extra keys for a message type, the message itself, and a flag marking launches from a
     * notification.
     */
    public static final String KEY_MSG_TYPE = "key_msg_type";
    public static final String KEY_MSG_INFO = "key_msg_info";
    public static final String IS_FROM_NOTIFYCATION = "is_from_notifycation";

    public static final String MSG_TYPE_OPEN_ORDER_SALE = "OPEN_ORDER_SALE";
    public static final String MSG_TYPE_OPEN_ORDER_BUY = "OPEN_ORDER_BUY";
    public static final String MSG_TYPE_OPEN_SALE_CROPS = "OPEN_SALE_CROPS";
    public static final String MSG_TYPE_OPEN_BUY_CROPS = "OPEN_BUY_CROPS";
    public static final String MSG_TYPE_MSG_CHAT = "MSG_CHAT";
    public static final String MSG_TYPE_OPEN_AUT = "OPEN_AUT";
    public static final String MSG_TYPE_APP_RUN = "APP_RUN";
    public static final String MSG_TYPE_QX_MSG = "QX_MSG";
    public static final String MSG_TYPE_NONE = "NONE";

    @Override
    protected Class<MsgInfoDelegate> getDelegateClass() {
        return MsgInfoDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewDelegate.init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When skipToMainForMsg returns true this activity finishes and consumes the key;
            // otherwise default back handling runs.
            boolean skip = UIHelper.skipToMainForMsg(this);
            if (skip) {
                finish();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
