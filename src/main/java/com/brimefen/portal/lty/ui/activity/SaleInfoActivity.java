/*
 * Detail screen of one grain-sale listing. The two ids from the intent go to the delegate in
 * onCreate, and actions that needed a login are replayed in onActivityResult by request code. Back
 * may be routed through UIHelper. Each touch-down outside the focused text field hides the soft
 * keyboard.
 */
package com.brimefen.portal.lty.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.SaleInfoDelegate;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.util.KeyBoardUtil;

/**
 * 描述：卖粮详情Activity
 **/
public class SaleInfoActivity extends BaseActivity<SaleInfoDelegate> {

    @Override
    protected Class<SaleInfoDelegate> getDelegateClass() {
        return SaleInfoDelegate.class;
    }

    /**
     * Intent keys read in onCreate: the listing id goes under info_id and its owner's id under
     * user_id.
     */
    public final static String KEY_INFO_ID = "info_id";
    public final static String KEY_USER_ID = "user_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Messages and pushes open this screen with "info_id" only, so "user_id" may be null.
        viewDelegate.init(getIntent().getStringExtra(KEY_INFO_ID), getIntent().getStringExtra(KEY_USER_ID));
    }

    @Override
    protected void onDestroy() {
        viewDelegate.onDestroy();
        super.onDestroy();
    }

    /**
     * Each request code resumes the action that needed a login first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results and codes other than the four below do nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                viewDelegate.phoneCall();
            } else if (requestCode == 1003) {
                viewDelegate.showBuy();
            } else if (requestCode == 1005) {
                viewDelegate.chat();
            } else if (requestCode == 1006) {
                viewDelegate.collectOpt();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When UIHelper.skipToMainForMsg returns true for this activity, the screen finishes
            // and consumes the key; otherwise normal back handling runs.
            if (UIHelper.skipToMainForMsg(this)) {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击EditText外隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN checks the focus, and the touch is still dispatched normally so the
        // tapped view gets it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                KeyBoardUtil.hideSoftKeyboard(v);
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions take the default path directly: the window first, then onTouchEvent if
        // nothing consumed the event.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {
        // A null focus or a focused view that is not an EditText never hides the keyboard.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            // The bounds are strict. For a field at left 20, top 100, width 200, height 50, only
            // points inside 20..220 by 100..150 keep the keyboard, so a touch at (230, 120)
            // returns true and hides it.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }
}
