/*
 * success and error both go through send, which builds the JSON text first and then hands it to
 * the bridge function. When the caller is already on the main looper it calls the function
 * directly. From any other thread it posts the call to a Handler bound to the main looper.
 */
package com.zenronix.nj;

import android.os.Handler;
import android.os.Looper;

import com.github.lzyzsd.jsbridge.CallBackFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Returns a plugin's result to the page: {"status":"success"|"error","message":...} through the
 * bridge call's CallBackFunction, on the main thread.
 */
public class NJCallback {

    private final CallBackFunction mFunction;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public NJCallback(CallBackFunction function) {
        mFunction = function;
    }

    public void success(String message) {
        send("success", message);
    }

    public void error(String message) {
        send("error", message);
    }

    private void send(String status, String message) {
        final String data;
        try {
            // put with a null message removes the key in org.json, so error(null) sends only the
            // status. With these fixed non-null keys, put has nothing to reject, so a
            // JSONException is rethrown unchecked.
            data = new JSONObject().put("status", status).put("message", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // A direct call on the main thread keeps the answer in order with the bridge call instead
        // of queueing it behind other main-thread work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mFunction.onCallBack(data);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFunction.onCallBack(data);
                }
            });
        }
    }
}
