/*
 * Pairs the length of a recording with the path of its audio file, both fixed when the object is
 * constructed and never changed afterwards.
 */
package com.brimefen.portal.lty.modle;

/**
 * 录音文件的信息：时长（秒）与文件路径
 */
public class Recorder {

    /**
     * The length in seconds is kept as a float, so fractions of a second are preserved.
     */
    private float time;
    private String filePathString;

    public Recorder(float time, String filePathString) {
        this.time = time;
        this.filePathString = filePathString;
    }

    public float getTime() {
        return time;
    }

    public String getFilePathString() {
        return filePathString;
    }
}
