/*
 * Shows long or short toasts with the application context, from text or from a string resource id.
 */
package com.brimefen.portal.lty.util;

import android.os.Looper;
import android.widget.Toast;

import com.brimefen.portal.lty.AppContext;

/**
 * 通过AppContext弹出Toast，可在任意线程调用
 */
public class ToastUtil {

    public static void showToast(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    /**
     * The resource id is resolved right away on the calling thread, before any posting.
     */
    public static void showToast(int resId) {
        show(AppContext.getAppContext().getString(resId), Toast.LENGTH_LONG);
    }

    public static void showToastShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showToastShort(int resId) {
        show(AppContext.getAppContext().getString(resId), Toast.LENGTH_SHORT);
    }

    private static void show(final String msg, final int duration) {
        // Off the main thread the call posts itself through HandlerUtil and returns; when it runs
        // again on the main thread it passes this check and shows the toast.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            HandlerUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    show(msg, duration);
                }
            });
            return;
        }
        Toast.makeText(AppContext.getAppContext(), msg, duration).show();
    }
}
