/* Stand-in for iFlytek's com.iflytek.cloud.SpeechError: an error code (Android's speech code) with a Chinese description. */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int code;

    public SpeechError(int code, String description) {
        super(description);
        this.code = code;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + "（错误码:" + code + "）" : getMessage();
    }
}
