/*
 * Measures a NoPreViewPager whose height can follow its shown page. An exact height is used as
 * given. Otherwise the current page is measured at the pager's inner width with unlimited height,
 * and padding is added and capped by any AT_MOST limit. All pages are then measured to exactly
 * that inner size, so every page shares the current page's height.
 */
package com.brimefen.portal.lty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 高度随当前页内容变化的NoPreViewPager（wrap_content时按当前页的高度测量）。
 */
public class NoPreAdaptationViewPager extends NoPreViewPager {

    public NoPreAdaptationViewPager(Context context) {
        super(context);
    }

    public NoPreAdaptationViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int pageWidthSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // With no current page view yet, the height is just the vertical padding.
            View page = currentPageView();
            int pageHeight = 0;
            if (page != null) {
                page.measure(pageWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                pageHeight = page.getMeasuredHeight();
            }
            height = pageHeight + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                // For example, a 500 px page with 20 px padding under AT_MOST 400 gives 400.
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
        }
        setMeasuredDimension(width, height);
        measurePages(pageWidthSpec, MeasureSpec.makeMeasureSpec(
                Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
    }
}
