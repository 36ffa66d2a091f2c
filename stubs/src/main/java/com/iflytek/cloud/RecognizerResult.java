/* Stand-in for iFlytek's com.iflytek.cloud.RecognizerResult: one piece of dictation result as JSON. */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    /** iFlytek's documented dictation shape, {"sn":1,"ls":true,"ws":[{"cw":[{"w":"..."}]}]}, read by lty.iflytek.JsonParser. */
    public String getResultString() {
        return json;
    }
}
