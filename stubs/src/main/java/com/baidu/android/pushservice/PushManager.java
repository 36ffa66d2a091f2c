/* Stand-in for Baidu Push's com.baidu.android.pushservice.PushManager: startWork binds with ids made once and kept, and tells the app's receiver by broadcast. */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.UUID;

public class PushManager {
    /**
     * Ignores apiKey and always reports success with locally made ids; Baidu Push binds through
     * its server and can report a failed bind.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences prefs = context.getSharedPreferences("baidu_push_standin", Context.MODE_PRIVATE);
        if (!prefs.contains(PushConstants.EXTRA_CHANNEL_ID)) {
            SecureRandom r = new SecureRandom();
            prefs.edit().putString(PushConstants.EXTRA_APP_ID, String.valueOf(1000000 + r.nextInt(9000000)))
                    .putString(PushConstants.EXTRA_USER_ID, String.valueOf(r.nextLong() >>> 1))
                    .putString(PushConstants.EXTRA_CHANNEL_ID, String.valueOf(r.nextLong() >>> 1)).apply();
        }
        Intent bind = new Intent(PushConstants.ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND)
                .putExtra(PushConstants.EXTRA_ERROR_CODE, 0)
                .putExtra(PushConstants.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
        for (String key : new String[]{PushConstants.EXTRA_APP_ID, PushConstants.EXTRA_USER_ID, PushConstants.EXTRA_CHANNEL_ID}) {
            bind.putExtra(key, prefs.getString(key, null));
        }
        context.sendBroadcast(bind);
    }
}
