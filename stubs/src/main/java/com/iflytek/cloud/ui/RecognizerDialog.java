/* Stand-in for iFlytek's com.iflytek.cloud.ui.RecognizerDialog: a Dialog that dictates through android.speech.SpeechRecognizer while shown. */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.Gravity;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class RecognizerDialog extends Dialog {
    private final TextView state;
    private RecognizerDialogListener listener;
    private SpeechRecognizer recognizer;

    public RecognizerDialog(Context context, InitListener initListener) {
        super(context);
        state = new TextView(context);
        state.setGravity(Gravity.CENTER);
        state.setPadding(48, 48, 48, 48);
        setContentView(state);
        if (initListener != null) new Handler(Looper.getMainLooper()).post(() -> initListener.onInit(0));
    }

    public void setListener(RecognizerDialogListener l) {
        listener = l;
    }

    @Override
    protected void onStart() {
        super.onStart();
        state.setText("请说话…");
        recognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
                state.setText("正在识别…");
            }

            @Override
            public void onError(int error) {
                if (listener != null) listener.onError(toSpeechError(error));
                dismiss();
            }

            @Override
            public void onResults(Bundle results) {
                ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                String text = texts == null || texts.isEmpty() ? "" : texts.get(0);
                // Only the top match is delivered, in a single call with isLast true, whereas
                // iFlytek's dialog can call onResult several times for one utterance and sets
                // isLast only on the last call.
                if (listener != null) listener.onResult(new RecognizerResult(toIatJson(text)), true);
                dismiss();
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        recognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN"));
    }

    @Override
    protected void onStop() {
        recognizer.destroy();
        recognizer = null;
        super.onStop();
    }

    private static SpeechError toSpeechError(int code) {
        switch (code) {
            case SpeechRecognizer.ERROR_NO_MATCH:
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return new SpeechError(code, "您好像没有说话哦");
            case SpeechRecognizer.ERROR_NETWORK:
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
            case SpeechRecognizer.ERROR_SERVER:
                return new SpeechError(code, "网络连接异常");
            case SpeechRecognizer.ERROR_AUDIO:
                return new SpeechError(code, "录音失败");
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return new SpeechError(code, "录音权限被禁止");
            default:
                return new SpeechError(code, "语音识别出错");
        }
    }

    // iFlytek's documented dictation result shape, {"sn":1,"ls":true,"ws":[{"cw":[{"w":"..."}]}]}, as lty.iflytek.JsonParser reads it.
    private static String toIatJson(String text) {
        try {
            JSONObject word = new JSONObject().put("w", text);
            return new JSONObject().put("sn", 1).put("ls", true)
                    .put("ws", new JSONArray().put(new JSONObject().put("cw", new JSONArray().put(word)))).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
