/*
 * Plays voice messages from a URL or path through one static MediaPlayer shared by all callers, so
 * starting a new sound resets and replaces whatever was already playing. Playback starts
 * asynchronously once preparation finishes. pause and resume track a paused flag, and release
 * frees the player so that the next playSound creates a fresh one.
 */
package com.brimefen.portal.lty.manager;

import android.media.AudioManager;
import android.media.MediaPlayer;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 语音消息播放，全局共用一个MediaPlayer
 */
public class MediaManager {

    private static MediaPlayer mPlayer;
    private static boolean isPause;

    public static void playSound(String url, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Resetting on error puts the player back in the idle state so the next
                    // playSound can reuse it. Returning false makes MediaPlayer call the
                    // completion listener as well.
                    mp.reset();
                    return false;
                }
            });
        } else {
            // An existing player must be reset to idle before a new data source can be set.
            mPlayer.reset();
        }
        try {
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnCompletionListener(onCompletionListener);
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mPlayer.setDataSource(url);
            // prepareAsync returns at once and the prepared listener starts playback later, so
            // isPlaying can still be false right after this call.
            mPlayer.prepareAsync();
            isPause = false;
        } catch (Exception e) {
            KJLoger.debug("playSound error:" + e);
        }
    }

    public static boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public static void pause() {
        if (isPlaying()) {
            mPlayer.pause();
            isPause = true;
        }
    }

    public static void resume() {
        // This resumes only a pause made through pause(), not a sound that finished or never
        // started.
        if (mPlayer != null && isPause) {
            mPlayer.start();
            isPause = false;
        }
    }

    public static void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        isPause = false;
    }
}
