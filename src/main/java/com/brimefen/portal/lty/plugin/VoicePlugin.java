/*
 * Web-bridge plugin whose input action opens a dictation dialog through IFlyTekHelper. It returns
 * the recognized text, or the speech error, through the stored callback. A static isVoiceShow flag
 * is set when a request is accepted and cleared when the dialog is dismissed. While it is set,
 * further input calls do nothing.
 */
package com.brimefen.portal.lty.plugin;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.brimefen.portal.lty.iflytek.IFlyTekHelper;
import com.brimefen.portal.lty.iflytek.JsonParser;
import com.brimefen.portal.lty.util.ToastUtil;
import com.zenronix.nj.NJCallback;
import com.zenronix.nj.NJPlugin;

import org.json.JSONArray;
import org.json.JSONException;

public class VoicePlugin extends NJPlugin {
    private static final String TAG = VoicePlugin.class.getSimpleName();
    private static final boolean DBG = true;
    private static final String ACTION_VOICE = "input";

    /**
     * Static, so the guard applies across plugin instances; only the dismiss listener resets it to
     * false.
     */
    private static boolean isVoiceShow = false;

    private NJCallback mCallback;

    @Override
    public synchronized void execute(String action, JSONArray args, NJCallback callback) throws JSONException {
        switch (action) {
            case ACTION_VOICE:
                if (!isVoiceShow) {
                    isVoiceShow = true;
                    // Overwritten for each accepted request; calls made while a dialog is showing
                    // are ignored without any callback.
                    mCallback = callback;
                    // A fresh helper, and so a fresh recognizer and dialog, is built for each
                    // dictation.
                    IFlyTekHelper iFlyTekHelper = new IFlyTekHelper(mActivity);
                    iFlyTekHelper.speak(System.currentTimeMillis() + "", new RecognizerDialogListener() {
                        // Partial results are appended here across onResult calls and sent as one
                        // string when isLast is true.
                        private final StringBuilder mText = new StringBuilder();

                        @Override
                        public void onResult(RecognizerResult results, boolean isLast) {
                            mText.append(JsonParser.parseIatResult(results.getResultString()));
                            // Empty recognition results are dropped, so silence produces no
                            // success.
                            if (isLast && !TextUtils.isEmpty(mText)) {
                                mCallback.success(mText.toString());
                            }
                        }

                        @Override
                        public void onError(SpeechError error) {
                            // The same error text is shown to the user and sent to the caller.
                            ToastUtil.showToast(error.getPlainDescription(true));
                            mCallback.error(error.getPlainDescription(true));
                        }
                    }, new DialogInterface.OnShowListener() {

                        @Override
                        public void onShow(DialogInterface dialog) {
                            // Repeats the flag already set in execute, keeping it true while the
                            // dialog is visible.
                            isVoiceShow = true;
                        }
                    }, new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            isVoiceShow = false;
                        }
                    });
                }
                break;

            default:
                callback.error("Action not found.");
                break;
        }
    }

}
