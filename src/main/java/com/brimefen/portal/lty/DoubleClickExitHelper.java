/*
 * Implements press-back-twice-to-exit. The first back press sets a flag, shows a hint and
 * schedules a reset 2000 ms later; a second press before that reset cancels it and exits the app.
 * Back presses return true so the caller treats them as consumed, while other keys return false.
 */
package com.brimefen.portal.lty;

import android.view.KeyEvent;

import com.brimefen.portal.lty.util.HandlerUtil;
import com.brimefen.portal.lty.util.ToastUtil;

/**
 * 实现双击退出逻辑类
 */
public class DoubleClickExitHelper {

    /**
     * 是否已按过一次返回键
     */
    private boolean isOnKeyBacking;

    /**
     * 重置返回键状态
     */
    private Runnable onBackTimeRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs 2 s after the first press and ends the window for the second press.
            isOnKeyBacking = false;
        }
    };

    /**
     * 返回键响应
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            flag = true;
            if (isOnKeyBacking) {
                HandlerUtil.removeRunable(onBackTimeRunnable);
                AppManager.appExit(AppContext.getAppContext());
            } else {
                isOnKeyBacking = true;
                ToastUtil.showToastShort(R.string.tip_double_click_exit);
                HandlerUtil.runOnUiThreadDelay(onBackTimeRunnable, 2000);
            }
        }
        return flag;
    }
}
