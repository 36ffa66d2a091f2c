/*
 * Records microphone audio into a new AMR narrow-band file under one directory, through a single
 * instance shared by the whole process. prepareAudio creates and starts a recorder and sets
 * isPrepared, getVoiceLevel reads the amplitude while recording runs, release stops the recorder
 * but keeps the file, and cancel also deletes that file. The recorder, the current path and the
 * flag are shared state, and the synchronized methods guard them.
 */
package com.brimefen.portal.lty.manager;

import android.media.MediaRecorder;

import java.io.File;
import java.util.UUID;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 录音管理：用MediaRecorder把录音写入指定目录下的.amr文件
 */
public class AudioManager {

    private static AudioManager instance;

    private MediaRecorder mRecorder;
    private String mDir;
    private String mCurrentFilePath;
    private boolean isPrepared;
    private AudioStageListener mListener;

    private AudioManager(String dir) {
        mDir = dir;
    }

    /**
     * Only the first call's dir is used; later calls get the same instance and their argument is
     * ignored.
     */
    public static synchronized AudioManager getInstance(String dir) {
        if (instance == null) {
            instance = new AudioManager(dir);
        }
        return instance;
    }

    public interface AudioStageListener {
        void wellPrepared();
    }

    public void setOnAudioStageListener(AudioStageListener listener) {
        mListener = listener;
    }

    /**
     * 开始录音
     *
     * @param isVirtual true为预热录音（触发录音授权），不通知监听器
     */
    public synchronized void prepareAudio(boolean isVirtual) {
        try {
            // This is cleared first, so a failure partway through leaves getVoiceLevel and release
            // treating the recorder as not started.
            isPrepared = false;
            File dir = new File(mDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A random UUID name gives each recording its own file, so earlier recordings are
            // never overwritten.
            File file = new File(dir, UUID.randomUUID().toString() + ".amr");
            mCurrentFilePath = file.getAbsolutePath();
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mCurrentFilePath);
            // MediaRecorder requires this order: source, format, encoder and output file must all
            // be set before prepare, and prepare must come before start.
            mRecorder.prepare();
            mRecorder.start();
            isPrepared = true;
            if (!isVirtual && mListener != null) {
                mListener.wellPrepared();
            }
        } catch (Exception e) {
            KJLoger.debug("prepareAudio error:" + e);
            // After any failure the half-built recorder is released, while mCurrentFilePath still
            // names the intended file.
            release();
        }
    }

    /**
     * 当前音量等级，1到maxLevel
     */
    public synchronized int getVoiceLevel(int maxLevel) {
        if (isPrepared && mRecorder != null) {
            try {
                // getMaxAmplitude reports the peak since its last call, up to 32767, so the result
                // spans 1 to maxLevel. For example, maxLevel 7 and amplitude 16384 give
                // 7*16384/32768+1 = 3+1 = 4, and amplitude 32767 gives 6+1 = 7.
                return Math.min(maxLevel, maxLevel * mRecorder.getMaxAmplitude() / 32768 + 1);
            } catch (Exception e) {
                KJLoger.debug("getVoiceLevel error:" + e);
            }
        }
        return 1;
    }

    /**
     * 停止录音，保留录音文件
     */
    public synchronized void release() {
        if (mRecorder != null) {
            try {
                // stop is called only after a successful start. MediaRecorder throws a
                // RuntimeException from stop when too little audio was captured; that exception is
                // logged and dropped so the release below still runs.
                if (isPrepared) {
                    mRecorder.stop();
                }
            } catch (RuntimeException e) {
                KJLoger.debug("stop error:" + e);
            }
            mRecorder.release();
            mRecorder = null;
        }
        isPrepared = false;
    }

    /**
     * 停止录音并删除录音文件
     */
    public synchronized void cancel() {
        release();
        // Clearing the path after the delete means a second cancel does nothing and
        // getCurrentFilePath returns null.
        if (mCurrentFilePath != null) {
            new File(mCurrentFilePath).delete();
            mCurrentFilePath = null;
        }
    }

    public String getCurrentFilePath() {
        return mCurrentFilePath;
    }
}
