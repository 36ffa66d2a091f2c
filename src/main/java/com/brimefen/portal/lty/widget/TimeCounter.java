package com.brimefen.portal.lty.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Countdown that disables a button, shows the seconds left in a TextView, then re-enables the
 * button.
 */
public class TimeCounter extends CountDownTimer {
	private Button button;//计数器控件:按钮
	private TextView textView;//计数器控件
	private Context context;

	/**
	 * @param millisInFuture
	 *            The number of millis in the future from the call to
	 *            {@link #start()} until the countdown is done and
	 *            {@link #onFinish()} is called.
	 * @param countDownInterval
	 *            The interval along the way to receive {@link #onTick(long)}
	 *            callbacks.
	 */
	public TimeCounter(Context context, long millisInFuture,
			long countDownInterval, Button button, TextView textView) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		this.textView = textView;
		this.context = context;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		// Integer division drops the remainder. Example: 59,999 ms left shows "59秒".
		textView.setText(millisUntilFinished / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		// The label is only made invisible here, so whoever restarts the timer must make it
		// visible again.
		textView.setVisibility(View.INVISIBLE);
		button.setEnabled(true);
		button.setText("重新发送");
	}
}
