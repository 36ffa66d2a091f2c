/*
 * Reads and writes single String or long values in a named private SharedPreferences file. Each
 * call looks the file up by name, and writes use apply(), so they are saved asynchronously while
 * later reads in the same process see the new value at once.
 */
package com.brimefen.portal.lty.util;

import android.content.Context;

/**
 * SharedPreferences读写，与PreferenceHelper相同的文件，另支持long
 */
public class EPreferenceHelper {

    public static String readString(Context context, String fileName, String key, String defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static long readLong(Context context, String fileName, String key, long defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public static void write(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void write(Context context, String fileName, String key, long value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
