/*
 * A pager whose touch hooks both return false, so drags are never taken over as swipes and pages
 * change only through setCurrentItem.
 */
package com.brimefen.portal.lty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能滑动切换的NoPreViewPager，只通过setCurrentItem换页（首页底部tab）。
 */
public class NoScrollViewPager extends NoPreViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches go to the pages untouched.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Not consuming the event lets it go back up to the parent instead of moving pages.
        return false;
    }
}
