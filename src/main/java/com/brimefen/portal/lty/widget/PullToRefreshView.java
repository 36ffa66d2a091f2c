/*
 * Wraps one list or scroll view between a header bar hidden above it and a footer bar hidden below
 * it, and moves both bars by changing only the header's top margin. onInterceptTouchEvent uses the
 * content's scroll position to decide whether a vertical drag belongs to this view, and records
 * the direction in mPullState. onTouchEvent then shifts the margin on each move and, on release,
 * either starts a refresh or snaps back. While either bar is REFRESHING, drags pass to the content
 * until the matching ...RefreshComplete call resets it.
 */
package com.brimefen.portal.lty.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多：包住一个列表（AdapterView）或ScrollView，列表到顶时下拉出头部，
 * 到底时上拉出尾部，松手超过头/尾高度即回调刷新，直到调用对应的 ...RefreshComplete()。
 */
public class PullToRefreshView extends LinearLayout {

    /**
     * Per-bar states: PULL_TO_REFRESH while the bar is not fully out, RELEASE_TO_REFRESH once a
     * release would trigger, REFRESHING until the caller completes it.
     */
    private static final int PULL_TO_REFRESH = 2;
    private static final int RELEASE_TO_REFRESH = 3;
    private static final int REFRESHING = 4;

    /**
     * Drag directions stored in mPullState; -1 means no direction has been chosen for the current
     * gesture.
     */
    private static final int PULL_UP = 0;
    private static final int PULL_DOWN = 1;

    /** The header follows the finger at this fraction of the drag. */
    private static final float DRAG_RATE = 0.4f;

    private final View mHeaderView;
    private final TextView mHeaderText;
    private final ProgressBar mHeaderProgress;
    /**
     * Footer parts are created in onFinishInflate, so they stay null for a view that is not
     * inflated.
     */
    private View mFooterView;
    private TextView mFooterText;
    private ProgressBar mFooterProgress;
    /**
     * The footer's position is read from the header margin: the footer is fully shown once the
     * margin reaches -(mHeaderHeight + mFooterHeight).
     */
    private final int mHeaderHeight;
    private final int mFooterHeight;
    private final int mTouchSlop;

    /**
     * Content child found by onFinishInflate; if both kinds are present, isRefreshViewScroll
     * checks only the AdapterView.
     */
    private AdapterView<?> mAdapterView;
    private ScrollView mScrollView;

    private int mHeaderState = PULL_TO_REFRESH;
    private int mFooterState = PULL_TO_REFRESH;
    private int mPullState = -1;
    /**
     * mDownY anchors the slop test for the whole gesture; mLastY is the previous move, so each
     * move shifts the margin by only the increment.
     */
    private float mDownY;
    private float mLastY;

    private boolean mEnablePullTorefresh = true;
    private boolean mEnablePullLoadMoreDataStatus = true;

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = dp(50);
        mFooterHeight = dp(50);

        mHeaderProgress = new ProgressBar(context);
        mHeaderText = new TextView(context);
        mHeaderView = makeBar(mHeaderProgress, mHeaderText, "下拉刷新");
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        // Hidden above the top edge until pulled down.
        lp.topMargin = -mHeaderHeight;
        // Added in the constructor, before the inflated children, so the header is the first child
        // and its margin moves every child below it.
        addView(mHeaderView, lp);
    }

    private int dp(int v) {
        // Converts dp to whole pixels, truncating; at density 2, dp(50) is 100.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private View makeBar(ProgressBar progress, TextView text, String hint) {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        int size = dp(20);
        // The spinner starts hidden; only the ...Refreshing methods show it.
        progress.setVisibility(GONE);
        bar.addView(progress, new LayoutParams(size, size));
        text.setText(hint);
        text.setTextColor(Color.GRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setPadding(dp(8), 0, 0, 0);
        bar.addView(text);
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFooterProgress = new ProgressBar(getContext());
        mFooterText = new TextView(getContext());
        mFooterView = makeBar(mFooterProgress, mFooterText, "上拉加载更多");
        // The content fills the view, so the footer sits just below the bottom edge.
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
        // If several children match, the last one of each kind is kept.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AdapterView<?>) {
                mAdapterView = (AdapterView<?>) child;
            } else if (child instanceof ScrollView) {
                mScrollView = (ScrollView) child;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Raw screen Y is unaffected by this view's own movement while the margin changes.
        float y = e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = y;
                // A new gesture forgets the previous direction.
                mPullState = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = y - mDownY;
                // Intercepting after the slop takes the rest of the gesture from the child; mLastY
                // restarts here so the first move in onTouchEvent does not jump.
                if (Math.abs(deltaY) > mTouchSlop && isRefreshViewScroll(deltaY)) {
                    mLastY = y;
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Whether this drag pulls the header or footer instead of scrolling the content; sets
     * mPullState.
     */
    private boolean isRefreshViewScroll(float deltaY) {
        // During either refresh, every drag scrolls the content.
        if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
            return false;
        }
        if (mAdapterView != null) {
            if (deltaY > 0) {
                if (!mEnablePullTorefresh) return false;
                View first = mAdapterView.getChildAt(0);
                // An empty list (no first child) counts as at the top; otherwise the first item
                // must be position 0 with its top not above the top padding.
                if (first == null || (mAdapterView.getFirstVisiblePosition() == 0
                        && first.getTop() >= mAdapterView.getPaddingTop())) {
                    mPullState = PULL_DOWN;
                    return true;
                }
            } else {
                if (!mEnablePullLoadMoreDataStatus) return false;
                // Pull-up needs the last adapter item visible with its bottom inside the bottom
                // padding; an empty list has no last child and so does not qualify.
                View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
                if (last != null && mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
                        && last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom()) {
                    mPullState = PULL_UP;
                    return true;
                }
            }
        } else if (mScrollView != null) {
            View child = mScrollView.getChildAt(0);
            if (deltaY > 0) {
                if (mEnablePullTorefresh && mScrollView.getScrollY() == 0) {
                    mPullState = PULL_DOWN;
                    return true;
                }
            } else if (mEnablePullLoadMoreDataStatus && child != null
                    && child.getMeasuredHeight() <= mScrollView.getHeight() + mScrollView.getScrollY()) {
                mPullState = PULL_UP;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float y = e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the down event (e.g. an empty list).
                mDownY = mLastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Incremental delta since the last move, so the damped margin builds up step by
                // step.
                float deltaY = y - mLastY;
                if (mPullState == PULL_DOWN && mEnablePullTorefresh) {
                    headerPrepareToRefresh(deltaY);
                } else if (mPullState == PULL_UP && mEnablePullLoadMoreDataStatus) {
                    footerPrepareToRefresh(deltaY);
                } else if (Math.abs(y - mDownY) > mTouchSlop) {
                    isRefreshViewScroll(y - mDownY);
                }
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The header margin alone shows how far either bar is out: 0 or more means the
                // header is fully shown, and -(header + footer) or less means the footer is.
                int topMargin = getHeaderTopMargin();
                if (mPullState == PULL_DOWN && mHeaderState != REFRESHING) {
                    if (topMargin >= 0) {
                        headerRefreshing();
                    } else {
                        resetHeader();
                    }
                } else if (mPullState == PULL_UP && mFooterState != REFRESHING) {
                    // With 50dp bars at density 1, the footer triggers once the margin is -100 or
                    // less.
                    if (Math.abs(topMargin) >= mHeaderHeight + mFooterHeight) {
                        footerRefreshing();
                    } else {
                        resetFooter();
                    }
                }
                mPullState = -1;
                break;
        }
        // Every path returns true, so a gesture that reaches here stays with this view.
        return true;
    }

    private void headerPrepareToRefresh(float deltaY) {
        // Example at density 1: the header rests at -50, and a 125 px downward drag adds 125 × 0.4
        // = 50, giving margin 0 and the release hint.
        int newTopMargin = changingHeaderViewTopMargin(deltaY);
        // The state checks change the hint text only when the threshold is crossed, not on every
        // move.
        if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
            mHeaderText.setText("松开后刷新");
            mHeaderState = RELEASE_TO_REFRESH;
        } else if (newTopMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
            mHeaderText.setText("下拉刷新");
            mHeaderState = PULL_TO_REFRESH;
        }
    }

    private void footerPrepareToRefresh(float deltaY) {
        // Example: a 150 px upward drag moves the margin from -50 by -60 to -110; 110 ≥ 100, so
        // the footer switches to the release state.
        int newTopMargin = changingHeaderViewTopMargin(deltaY);
        if (Math.abs(newTopMargin) >= mHeaderHeight + mFooterHeight && mFooterState != RELEASE_TO_REFRESH) {
            mFooterText.setText("松开后加载");
            mFooterState = RELEASE_TO_REFRESH;
        } else if (Math.abs(newTopMargin) < mHeaderHeight + mFooterHeight && mFooterState != PULL_TO_REFRESH) {
            mFooterText.setText("上拉加载更多");
            mFooterState = PULL_TO_REFRESH;
        }
    }

    /**
     * Moves the header (and with it everything below) by the damped drag, never past its hidden
     * position in the wrong direction.
     */
    private int changingHeaderViewTopMargin(float deltaY) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        // Damping: the bar moves 0.4 px per pixel of finger travel.
        float newTopMargin = params.topMargin + deltaY * DRAG_RATE;
        // Pull-down may not go above the resting -mHeaderHeight and pull-up may not go below it,
        // so reversing a drag stops at rest instead of showing the other bar.
        if (mPullState == PULL_DOWN) {
            newTopMargin = Math.max(newTopMargin, -mHeaderHeight);
        } else {
            newTopMargin = Math.min(newTopMargin, -mHeaderHeight);
        }
        setHeaderTopMargin((int) newTopMargin);
        // Returns the truncated margin just stored.
        return params.topMargin;
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        params.topMargin = topMargin;
        // Setting the params requests a new layout, which moves the header and every child under
        // it.
        mHeaderView.setLayoutParams(params);
    }

    private int getHeaderTopMargin() {
        return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
    }

    private void headerRefreshing() {
        mHeaderState = REFRESHING;
        // Margin 0 keeps the header fully shown while refreshing.
        setHeaderTopMargin(0);
        mHeaderProgress.setVisibility(VISIBLE);
        mHeaderText.setText("正在刷新...");
        if (mOnHeaderRefreshListener != null) {
            // Called synchronously from the release handling, after the bar already shows the
            // refreshing state.
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    private void footerRefreshing() {
        mFooterState = REFRESHING;
        // Keeps the content raised so the footer stays fully shown while loading.
        setHeaderTopMargin(-(mHeaderHeight + mFooterHeight));
        mFooterProgress.setVisibility(VISIBLE);
        mFooterText.setText("正在加载...");
        if (mOnFooterRefreshListener != null) {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }

    private void resetHeader() {
        setHeaderTopMargin(-mHeaderHeight);
        mHeaderProgress.setVisibility(GONE);
        mHeaderText.setText("下拉刷新");
        mHeaderState = PULL_TO_REFRESH;
    }

    private void resetFooter() {
        // The header's resting margin also hides the footer below the bottom edge.
        setHeaderTopMargin(-mHeaderHeight);
        if (mFooterView != null) {
            mFooterProgress.setVisibility(GONE);
            mFooterText.setText("上拉加载更多");
        }
        mFooterState = PULL_TO_REFRESH;
    }

    /**
     * Closes the header after a refresh; callers call it on every finish, refreshing or not.
     */
    public void onHeaderRefreshComplete() {
        // Does nothing unless the header is refreshing, so extra calls have no effect.
        if (mHeaderState == REFRESHING) {
            resetHeader();
        }
    }

    public void onFooterRefreshComplete() {
        // Same guard as the header: this resets only a footer that is refreshing.
        if (mFooterState == REFRESHING) {
            resetFooter();
        }
    }

    /**
     * Turns pull-down refresh on or off.
     */
    public void setEnablePullTorefresh(boolean enable) {
        mEnablePullTorefresh = enable;
    }

    /**
     * Turns pull-up load-more on or off (off once the last page has arrived).
     */
    public void setEnablePullLoadMoreDataStatus(boolean enable) {
        // Read on each drag; a footer that is already loading still needs onFooterRefreshComplete
        // to close.
        mEnablePullLoadMoreDataStatus = enable;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
