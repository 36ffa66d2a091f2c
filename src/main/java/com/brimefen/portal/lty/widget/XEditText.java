/*
 * An EditText that sends a release over its right compound drawable to a listener instead of
 * handling it as an ordinary touch.
 */
package com.brimefen.portal.lty.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 右侧图标可点击的EditText（如扫码页的查询按钮）。
 */
public class XEditText extends EditText {

    private DrawableRightListener mRightListener;

    public XEditText(Context context) {
        super(context);
    }

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableRightListener(DrawableRightListener listener) {
        mRightListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mRightListener != null) {
            // Index 2 of the left, top, right, bottom array is the right drawable.
            Drawable right = getCompoundDrawables()[2];
            // A release inside the right drawable's column is a tap on it.
            if (right != null && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
                // Only the horizontal position is tested, so any height in that column counts;
                // returning true keeps the release from the EditText's own handling.
                mRightListener.onDrawableRightClick(this);
                return true;
            }
        }
        // Without a listener or a right drawable, touches behave as in a plain EditText.
        return super.onTouchEvent(event);
    }

    public interface DrawableRightListener {
        void onDrawableRightClick(View view);
    }
}
