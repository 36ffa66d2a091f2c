/* Stand-in for KJFrame's org.kymjs.kjframe.utils.PreferenceHelper: values in the SharedPreferences file prefName. */
package org.kymjs.kjframe.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores string and boolean values in the private SharedPreferences file prefName, writing
 * asynchronously.
 */
public class PreferenceHelper {
    private static SharedPreferences sp(Context c, String prefName) { return c.getSharedPreferences(prefName, Context.MODE_PRIVATE); }

    public static void write(Context c, String prefName, String key, String value) { sp(c, prefName).edit().putString(key, value).apply(); }

    public static void write(Context c, String prefName, String key, boolean value) { sp(c, prefName).edit().putBoolean(key, value).apply(); }

    public static String readString(Context c, String prefName, String key, String def) { return sp(c, prefName).getString(key, def); }

    public static boolean readBoolean(Context c, String prefName, String key, boolean def) { return sp(c, prefName).getBoolean(key, def); }
}
