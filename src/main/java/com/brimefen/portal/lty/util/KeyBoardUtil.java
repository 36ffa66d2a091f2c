/*
 * Hides or shows the soft keyboard through InputMethodManager.
 */
package com.brimefen.portal.lty.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘显示与隐藏
 */
public class KeyBoardUtil {

    public static void hideSoftKeyboard(Activity activity) {
        // With no focused view, the decor view supplies the window token, so the hide still
        // targets this activity's window.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideSoftKeyboard(view);
    }

    public static void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftkeyboard(View view) {
        // The view takes focus first, because the input method shows for the focused view;
        // SHOW_IMPLICIT marks the request as not made directly by the user.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
