/*
 * Runs Runnables on the main thread through one shared Handler bound to the main Looper.
 */
package com.brimefen.portal.lty.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程Handler封装
 */
public class HandlerUtil {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 在UI线程执行：当前就是UI线程时立即执行，否则投递到主线程
     */
    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs inline and finishes before this returns; on any
        // other thread it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Always posts, even from the main thread; removeRunable cancels it if it has not run yet.
     */
    public static void runOnUiThreadDelay(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public static void removeRunable(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
