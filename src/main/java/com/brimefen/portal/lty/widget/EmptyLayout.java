package com.brimefen.portal.lty.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 空布局：盖在内容上，显示加载中、加载失败（点击重试）或暂无数据；dismiss()后隐藏。
 */
public class EmptyLayout extends LinearLayout implements View.OnClickListener {

    public static final int NETWORK_ERROR = 1;
    public static final int NETWORK_LOADING = 2;
    public static final int NODATA = 3;

    private final ProgressBar mProgress;
    private final TextView mTvHint;
    private OnClickListener mListener;
    private int mErrorType;

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Opaque, so the content under it is covered while a state is shown.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        mProgress = new ProgressBar(context);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTvHint = new TextView(context);
        mTvHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTvHint.setTextColor(Color.GRAY);
        mTvHint.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        mTvHint.setPadding(pad, pad, pad, pad);
        addView(mTvHint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The layout handles its own clicks through onClick, and callers use
        // setOnLayoutClickListener. Being clickable also stops taps from reaching the content
        // below.
        super.setOnClickListener(this);
        // Starts in the loading state, at the visibility that the layout gives.
        int visibility = getVisibility();
        setErrorType(NETWORK_LOADING);
        setVisibility(visibility);
    }

    /**
     * Shows the layout in the given state: NETWORK_ERROR, NETWORK_LOADING or NODATA.
     */
    public void setErrorType(int type) {
        mErrorType = type;
        // Any state makes the layout visible again, even after dismiss().
        setVisibility(VISIBLE);
        switch (type) {
            case NETWORK_ERROR:
                mProgress.setVisibility(GONE);
                mTvHint.setText("加载失败，点击重新加载");
                break;
            case NODATA:
                mProgress.setVisibility(GONE);
                mTvHint.setText("暂无数据，点击刷新");
                break;
            case NETWORK_LOADING:
            // An unknown type looks like loading, but mErrorType keeps the raw value, so taps
            // still reach the listener.
            default:
                mProgress.setVisibility(VISIBLE);
                mTvHint.setText("加载中...");
                break;
        }
    }

    public void dismiss() {
        // Hiding leaves mErrorType unchanged.
        setVisibility(GONE);
    }

    /**
     * Tapping the layout while it shows an error or no data runs this listener (retry).
     */
    public void setOnLayoutClickListener(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // A tap during loading is swallowed, so the request is not started twice.
        if (mErrorType != NETWORK_LOADING && mListener != null) {
            mListener.onClick(v);
        }
    }
}
