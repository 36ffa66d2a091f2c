/* Stand-in for iFlytek's com.iflytek.cloud.SpeechSynthesizer: hands on to Android's TextToSpeech; listener calls on the main looper. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * No pause or resume is offered, and onSpeakPaused, onSpeakResumed and onEvent are never called,
 * unlike iFlytek's synthesizer, which has pauseSpeaking and resumeSpeaking.
 */
public class SpeechSynthesizer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private TextToSpeech tts;
    private SynthesizerListener listener;
    private int textLength;

    private SpeechSynthesizer(Context context, final InitListener init) {
        tts = new TextToSpeech(context.getApplicationContext(), status -> {
            if (status == TextToSpeech.SUCCESS) tts.setLanguage(Locale.CHINA);
            if (init != null) init.onInit(status == TextToSpeech.SUCCESS ? 0 : status);
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
                main.post(() -> {
                    if (listener == null) return;
                    // Buffer progress is reported only once, as 100% when speech starts, whereas
                    // iFlytek reports it step by step while the text is synthesised.
                    listener.onBufferProgress(100, 0, textLength, null);
                    listener.onSpeakBegin();
                });
            }

            @Override
            public void onRangeStart(String id, int start, int end, int frame) {
                main.post(() -> {
                    if (listener != null) listener.onSpeakProgress(textLength == 0 ? 100 : 100 * end / textLength, start, end);
                });
            }

            @Override
            public void onDone(String id) {
                main.post(() -> {
                    if (listener != null) listener.onCompleted(null);
                });
            }

            @Override
            public void onError(String id) {
                onError(id, TextToSpeech.ERROR);
            }

            @Override
            public void onError(String id, int code) {
                main.post(() -> {
                    if (listener != null) listener.onCompleted(new SpeechError(code, "语音合成出错"));
                });
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(context, listener);
    }

    /** "params" with a null value clears all parameters; speed, pitch and volume ("0".."100") apply to the next startSpeaking. */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) params.clear();
        else params.put(key, value);
        return true;
    }

    /** 0 when the text was queued. */
    public int startSpeaking(String text, SynthesizerListener l) {
        listener = l;
        textLength = text.length();
        tts.setSpeechRate(scale(SpeechConstant.SPEED));
        tts.setPitch(scale(SpeechConstant.PITCH));
        Bundle b = new Bundle();
        if (params.get(SpeechConstant.VOLUME) != null) b.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, scale(SpeechConstant.VOLUME) / 2);
        int r = tts.speak(text, TextToSpeech.QUEUE_FLUSH, b, "iflytek-standin");
        return r == TextToSpeech.SUCCESS ? 0 : r;
    }

    public boolean isSpeaking() {
        return tts.isSpeaking();
    }

    public void stopSpeaking() {
        tts.stop();
    }

    public boolean destroy() {
        listener = null;
        tts.shutdown();
        return true;
    }

    // iFlytek's 0..100 scale, 50 normal, as Android's factor (1.0 normal).
    private float scale(String key) {
        String v = params.get(key);
        return v == null ? 1f : Integer.parseInt(v) / 50f;
    }
}
