/* Stand-in for iFlytek's com.iflytek.cloud.SpeechRecognizer: keeps the dictation parameters (dictation runs in ui.RecognizerDialog). */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private final Map<String, String> params = new HashMap<>();

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onInit(0));
        return new SpeechRecognizer();
    }

    /** "params" with a null value clears all parameters. */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) params.clear();
        else params.put(key, value);
        return true;
    }
}
