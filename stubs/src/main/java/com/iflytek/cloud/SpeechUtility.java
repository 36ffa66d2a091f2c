/* Stand-in for iFlytek's com.iflytek.cloud.SpeechUtility: no appid to register (Android's speech services do the work); the parameters are ignored. */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private SpeechUtility() {
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
