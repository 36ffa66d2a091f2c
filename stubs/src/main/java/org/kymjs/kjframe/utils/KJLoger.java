/* Stand-in for KJFrame's org.kymjs.kjframe.utils.KJLoger: debug logging through android.util.Log. */
package org.kymjs.kjframe.utils;

import android.util.Log;

public class KJLoger {
    public static boolean IS_DEBUG = true;

    public static void debug(String msg) { debug("debug", msg); }

    public static void debug(String tag, String msg) { if (IS_DEBUG) Log.d(tag, String.valueOf(msg)); }

    /** Logs an activity lifecycle step. */
    public static void state(String className, String state) { if (IS_DEBUG) Log.d("activity_state", className + state); }
}
