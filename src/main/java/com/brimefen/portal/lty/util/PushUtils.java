/*
 * Keeps push binding values in the private "lty.push" preferences file. saveBind stores userId and
 * channelId and sets the bound flag in a single edit, setBind changes only the flag, and
 * getBindValue reads either id back.
 */
package com.brimefen.portal.lty.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存百度推送绑定信息（userId、channelId、是否已绑定）
 */
public class PushUtils {

    private static final String PREF_NAME = "lty.push";
    private static final String KEY_BIND_FLAG = "bind_flag";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @param key "userId" 或 "channelId"，未保存时返回""
     */
    public static String getBindValue(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    public static void saveBind(String userId, String channelId, Context context) {
        prefs(context).edit().putString("userId", userId).putString("channelId", channelId)
                .putBoolean(KEY_BIND_FLAG, true).apply();
    }

    /**
     * Clearing the flag leaves the saved ids in place.
     */
    public static void setBind(Context context, boolean flag) {
        prefs(context).edit().putBoolean(KEY_BIND_FLAG, flag).apply();
    }
}
