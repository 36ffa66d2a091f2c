/* Stand-in for iFlytek's com.iflytek.cloud.SpeechRecognizer: accepts the dictation parameters and ignores them (dictation runs in ui.RecognizerDialog). */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {
    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        // Always reports ready (0); iFlytek reports its engine's real init code.
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onInit(0));
        return new SpeechRecognizer();
    }

    /** Accepted and ignored. */
    public boolean setParameter(String key, String value) {
        return true;
    }
}
