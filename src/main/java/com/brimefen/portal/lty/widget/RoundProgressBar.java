/*
 * Draws a 5dp gray ring with a blue arc for mProgress/mMax, starting at twelve o'clock, and the
 * whole percentage centred inside. The setters and onDraw share the instance lock, so a background
 * thread can change the values while the UI thread draws. postInvalidate schedules the redraw from
 * any thread.
 */
package com.brimefen.portal.lty.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 圆环进度条，中间显示百分比（下载更新时用）。
 */
public class RoundProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final float mRingWidth;
    private int mMax = 100;
    private int mProgress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public synchronized void setMax(int max) {
        // Non-positive values are ignored, so mMax stays positive for the divisions in onDraw.
        if (max > 0) {
            mMax = max;
        }
        postInvalidate();
    }

    /**
     * May be called from a download thread.
     */
    public synchronized void setProgress(int progress) {
        // Clamped into 0..mMax; with max 100, a value of 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(progress, mMax));
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by half the stroke so the ring stays inside the view.
        float radius = Math.min(cx, cy) - mRingWidth / 2;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRingWidth);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setColor(0xFF568AF0);
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Example: progress 37 of max 200 sweeps 66.6 degrees clockwise, and the text reads 18%,
        // truncated from 18.5.
        canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(0);
        String percent = (int) (100f * mProgress / mMax) + "%";
        // Shifting the baseline by half of ascent plus descent centres the text vertically on cy.
        canvas.drawText(percent, cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }
}
