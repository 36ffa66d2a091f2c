/* Stand-in for iFlytek's com.iflytek.cloud.SpeechConstant: parameter names (as iFlytek documents them). */
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String APPID = "appid";
    public static final String PARAMS = "params";
    /** Synthesis speed, pitch and volume: "0".."100", 50 is normal. */
    public static final String SPEED = "speed";
    public static final String PITCH = "pitch";
    public static final String VOLUME = "volume";
}
