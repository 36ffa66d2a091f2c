/*
 * Shows the detail of one buy request, identified by the info_id extra with an optional user_id. A
 * missing or empty info_id stops creation with a RuntimeException. When a result comes back with
 * RESULT_OK, its request code picks a delegate action to resume: phone call, show, comment, chat
 * or collect. Back can jump to the main screen instead, and a touch outside the focused EditText
 * hides the soft keyboard.
 */
package com.brimefen.portal.lty.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.BuyInfoDelegate;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.util.KeyBoardUtil;

/**
 * 描述：求购详情Activity
 **/
public class BuyInfoActivity extends BaseActivity<BuyInfoDelegate> {

    @Override
    protected Class<BuyInfoDelegate> getDelegateClass() {
        return BuyInfoDelegate.class;
    }

    public final static String KEY_INFO_ID = "info_id";
    public final static String KEY_USER_ID = "user_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String infoId = getIntent().getStringExtra(KEY_INFO_ID);
        String userId = getIntent().getStringExtra(KEY_USER_ID);

        // info_id is required; messages and notifications pass it without user_id.
        if(TextUtils.isEmpty(infoId)){
            throw new RuntimeException("intent must set the value of the key:info_id");
        }

        // userId can be null here, so the delegate receives it as given.
        viewDelegate.init(infoId,userId);
    }

    @Override
    protected void onDestroy() {
        viewDelegate.onDestroy();
        super.onDestroy();
    }

    /**
     * Each of the codes 1001, 1003, 1004, 1005 and 1006 resumes one delegate action, and only on
     * RESULT_OK. Any other code, and any canceled result, does nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == 1001) {
                viewDelegate.phoneCall();
            }
            else if(requestCode == 1003) {
                viewDelegate.showBuy();
            }else if(requestCode == 1004) {
                viewDelegate.comment();
            }else if(requestCode == 1005) {
                viewDelegate.chat();
            }else if (requestCode == 1006){
                viewDelegate.collectOpt();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // If skipToMainForMsg returns true, this activity finishes and the key is consumed.
            // Otherwise normal back handling continues.
            if(UIHelper.skipToMainForMsg(this)){
                finish();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击EditText隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN the keyboard check runs first, and the touch is then dispatched normally,
        // so the tapped view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                KeyBoardUtil.hideSoftKeyboard(v);
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the touch falls outside its window bounds.
     * Example: an EditText at (100, 200) sized 300x80 spans x 100–400 and y 200–280, so a touch at
     * (50, 250) gives true and (150, 250) gives false. Edges count as outside because the
     * comparisons are strict.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

}
