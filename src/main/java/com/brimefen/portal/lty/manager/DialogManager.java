/*
 * Shows one lazily built dialog that reflects the state of a voice recording: a horizontal bar for
 * the volume level and a text hint. showRecordingDialog builds the dialog once and resets it to
 * the recording state. recording and wantToCancel swap the hint and show or hide the bar. tooShort
 * forces the dialog up with its own hint, updateVoiceLevel moves the bar only while the dialog is
 * showing, and dimissDialog hides the dialog but keeps it for reuse.
 */
package com.brimefen.portal.lty.manager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 录音状态对话框：录音中（音量）、上滑取消、时间过短
 */
public class DialogManager {

    /**
     * This is the maximum of the bar, so a level of 7 fills it completely.
     */
    private static final int MAX_LEVEL = 7;

    private Context mContext;
    private Dialog mDialog;
    private TextView mLabel;
    private ProgressBar mVoiceLevel;

    public DialogManager(Context context) {
        mContext = context;
    }

    public void showRecordingDialog() {
        if (mDialog == null) {
            // This converts 16 dp to pixels. At density 2.0 it is 32 px, which makes the bar 256
            // px wide.
            int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(padding, padding, padding, padding);
            // A semi-opaque black (alpha 0xCC) sits behind the white text, while the window's own
            // background is made transparent below.
            layout.setBackgroundColor(0xCC000000);
            mVoiceLevel = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
            mVoiceLevel.setMax(MAX_LEVEL);
            layout.addView(mVoiceLevel, new LinearLayout.LayoutParams(padding * 8, LinearLayout.LayoutParams.WRAP_CONTENT));
            mLabel = new TextView(mContext);
            mLabel.setTextColor(Color.WHITE);
            mLabel.setPadding(0, padding / 2, 0, 0);
            layout.addView(mLabel);

            mDialog = new Dialog(mContext);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(layout);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog cannot be cancelled, so the back key cannot close it and only
            // dimissDialog hides it.
            mDialog.setCancelable(false);
        }
        recording();
        // Each showing starts the bar at the lowest level instead of the last value displayed.
        mVoiceLevel.setProgress(1);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void recording() {
        // The views do not exist before the first showRecordingDialog, so until then this call and
        // wantToCancel do nothing.
        if (mDialog != null) {
            mVoiceLevel.setVisibility(View.VISIBLE);
            mLabel.setText("手指上滑，取消发送");
        }
    }

    public void wantToCancel() {
        if (mDialog != null) {
            mVoiceLevel.setVisibility(View.INVISIBLE);
            mLabel.setText("松开手指，取消发送");
        }
    }

    /**
     * 提示录音时间过短，未显示对话框时先显示
     */
    public void tooShort() {
        // Going through showRecordingDialog guarantees that mLabel and mVoiceLevel exist before
        // they are used below. It briefly sets the recording hint, which the next lines then
        // overwrite.
        if (mDialog == null || !mDialog.isShowing()) {
            showRecordingDialog();
        }
        mVoiceLevel.setVisibility(View.INVISIBLE);
        mLabel.setText("录音时间过短");
    }

    public void dimissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * @param level 1到7
     */
    public void updateVoiceLevel(int level) {
        // Level updates that arrive after the dialog is dismissed are ignored.
        if (mDialog != null && mDialog.isShowing()) {
            mVoiceLevel.setProgress(level);
        }
    }
}
