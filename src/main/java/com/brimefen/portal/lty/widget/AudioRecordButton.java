/*
 * Turns a button into a hold-to-talk recorder. A long click marks the gesture as ready and asks
 * the shared AudioManager to prepare. Its wellPrepared callback reaches the main-thread handler,
 * which shows the recording dialog, sets isRecording and starts a thread that adds 0.1 to mTime
 * and posts a level update every 100 ms. onTouchEvent changes the label and dialog while the
 * finger moves. On release it either reports the time and file path to the listener or calls
 * cancel() on the manager. reset() clears the shared flags, so the timer thread stops and the next
 * press starts from zero.
 */
package com.brimefen.portal.lty.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.manager.AudioManager;
import com.brimefen.portal.lty.manager.DialogManager;

/**
 * 按住说话的录音按钮：长按开始录音（AudioManager写文件，DialogManager显示音量），
 * 上滑取消，松开结束并回调录音时长和文件路径；太短（不足0.6秒）则提示并删除录音。
 */
public class AudioRecordButton extends Button implements AudioManager.AudioStageListener {

    /**
     * changeState ignores a repeat of the current state, so the label and dialog change only on a
     * real transition.
     */
    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 3;

    private static final int MSG_AUDIO_PREPARED = 0x110;
    private static final int MSG_VOICE_CHANGE = 0x111;
    private static final int MSG_DIALOG_DIMISS = 0x112;

    /**
     * mTime grows by 0.1 per 100 ms tick, so this threshold is reached after about six ticks.
     */
    private static final float MIN_SECONDS = 0.6f;

    /**
     * 50 dp in pixels; for example, density 3.0 gives 150 px. A finger this far above or below the
     * button counts as wanting to cancel.
     */
    private final int mCancelDistance;
    private final DialogManager mDialogManager;
    private final AudioManager mAudioManager;
    private AudioFinishRecorderListener mListener;

    private int mCurrentState = STATE_NORMAL;
    private boolean mReady;
    /**
     * Both fields are shared with the timer thread, hence volatile: isRecording is read by its
     * loop, and mTime is incremented there and reset on the main thread.
     */
    private volatile boolean isRecording;
    private volatile float mTime;

    /**
     * Bound to the main looper, so messages posted from other threads update the views on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Recording only counts as started here. isRecording has to be set before the
                // thread starts, because its loop exits at once while the flag is false.
                case MSG_AUDIO_PREPARED:
                    mDialogManager.showRecordingDialog();
                    isRecording = true;
                    new Thread(mGetVoiceLevelRunnable).start();
                    break;
                case MSG_VOICE_CHANGE:
                    mDialogManager.updateVoiceLevel(mAudioManager.getVoiceLevel(7));
                    break;
                case MSG_DIALOG_DIMISS:
                    mDialogManager.dimissDialog();
                    break;
            }
        }
    };

    /**
     * Counts the recording time in 0.1 s steps and asks for a level update each step, until
     * isRecording is cleared.
     */
    private final Runnable mGetVoiceLevelRunnable = new Runnable() {
        @Override
        public void run() {
            while (isRecording) {
                try {
                    Thread.sleep(100);
                    mTime += 0.1f;
                    mHandler.sendEmptyMessage(MSG_VOICE_CHANGE);
                } catch (InterruptedException e) {
                    // An interrupt ends the timer without any further level updates.
                    return;
                }
            }
        }
    };

    public AudioRecordButton(Context context) {
        this(context, null);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCancelDistance = (int) (50 * getResources().getDisplayMetrics().density);
        mDialogManager = new DialogManager(context);
        mAudioManager = AudioManager.getInstance(Constants.CACHE_PATH);
        setText("按住 说话");
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mReady = true;
                // The manager is shared, so this button claims its callback for each recording.
                mAudioManager.setOnAudioStageListener(AudioRecordButton.this);
                mAudioManager.prepareAudio(false);
                return false;
            }
        });
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    @Override
    public void wellPrepared() {
        // The prepared event is handed to mHandler, so the dialog and timer are started on the
        // main thread.
        mHandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The label switches to "release to end" at once, but the dialog only changes here
                // if recording has already started.
                changeState(STATE_RECORDING);
                break;
            case MotionEvent.ACTION_MOVE:
                // Before recording has started, moving the finger changes neither the label nor
                // the dialog.
                if (isRecording) {
                    changeState(wantToCancel(x, y) ? STATE_WANT_TO_CANCEL : STATE_RECORDING);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mReady) {
                    // No long press: a plain tap records nothing.
                    reset();
                    break;
                }
                // "Too short" covers both a recorder that never reported ready and a recording
                // under MIN_SECONDS. The too-short dialog stays up for 1300 ms until the delayed
                // dismiss message arrives.
                if (!isRecording || mTime < MIN_SECONDS) {
                    mDialogManager.tooShort();
                    mAudioManager.cancel();
                    mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DIMISS, 1300);
                } else if (mCurrentState == STATE_RECORDING && event.getAction() == MotionEvent.ACTION_UP) {
                    mDialogManager.dimissDialog();
                    mAudioManager.release();
                    if (mListener != null) {
                        // mTime is read here, before reset() sets it back to 0.
                        mListener.onFinished(mTime, mAudioManager.getCurrentFilePath());
                    }
                } else {
                    mAudioManager.cancel();
                    mDialogManager.dimissDialog();
                }
                // Clearing isRecording here ends the timer thread's loop at its next check.
                reset();
                break;
        }
        // Returning the default result keeps the long click working.
        return super.onTouchEvent(event);
    }

    private boolean wantToCancel(int x, int y) {
        // Any horizontal exit counts, but vertically the finger must go more than mCancelDistance
        // beyond an edge; for example, with height 120 and distance 150, only y < -150 or y > 270
        // cancels.
        return x < 0 || x > getWidth() || y < -mCancelDistance || y > getHeight() + mCancelDistance;
    }

    private void reset() {
        isRecording = false;
        mReady = false;
        mTime = 0;
        changeState(STATE_NORMAL);
    }

    private void changeState(int state) {
        if (mCurrentState == state) {
            return;
        }
        mCurrentState = state;
        switch (state) {
            case STATE_NORMAL:
                setText("按住 说话");
                break;
            case STATE_RECORDING:
                setText("松开 结束");
                // Coming back from the cancel area restores the recording dialog only once
                // recording has really started.
                if (isRecording) {
                    mDialogManager.recording();
                }
                break;
            case STATE_WANT_TO_CANCEL:
                setText("松开手指，取消发送");
                mDialogManager.wantToCancel();
                break;
        }
    }

    public interface AudioFinishRecorderListener {
        void onFinished(float seconds, String filePath);
    }
}
