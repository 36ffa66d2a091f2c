/*
 * Draws a scrollable row of tab labels bound to a NoPreViewPager. setViewPager registers a page
 * listener once and builds one TextView per adapter page, and tapping a tab calls setCurrentItem
 * on the pager. Scroll callbacks store the page position and offset that onDraw uses to slide the
 * indicator between neighbouring tabs. Selection callbacks update each tab's selected state and
 * scroll the chosen tab toward the centre. Icon settings only take effect at the next rebuild.
 */
package com.brimefen.portal.lty.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * NoPreViewPager的标题栏：每页一个tab（标题取自getPageTitle），点击切页，
 * 下方指示线跟随页面滑动；可在标题左边加图标（选中状态随当前页）。
 */
public class NoPrePagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Used both for the selected tab's text and for the indicator.
     */
    private static final int COLOR_SELECTED = 0xFF568AF0;
    private static final int COLOR_NORMAL = 0xFF666666;

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mIndicatorHeight;
    private final int mTabPadding;

    private NoPreViewPager mPager;
    private int mCurrentPosition;
    private float mCurrentOffset;

    private boolean mHasLeftIcon;
    private int mLeftIcon;
    private int mLeftIconPadding;

    /**
     * Scroll callbacks only redraw the indicator, while a selection also updates the tab states
     * and scrolls the strip.
     */
    private final NoPreViewPager.OnPageChangeListener mPageListener = new NoPreViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPosition = position;
            mCurrentOffset = 0;
            updateTabStates();
            scrollToTab(position);
            invalidate();
        }
    };

    public NoPrePagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public NoPrePagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab container to the strip's width, so weighted tabs can share it when
        // they fit.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Makes sure onDraw runs, since that is where the indicator is drawn.
        setWillNotDraw(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        mTabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        mIndicatorPaint.setColor(COLOR_SELECTED);
    }

    /**
     * Passing the same pager again does not register the listener a second time, but the tabs are
     * rebuilt either way.
     */
    public void setViewPager(NoPreViewPager pager) {
        if (mPager != pager) {
            mPager = pager;
            pager.addOnPageChangeListener(mPageListener);
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        // With no pager or no adapter, the strip is left empty.
        PagerAdapter adapter = mPager == null ? null : mPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // One colour list serves all tabs: the selected state gets the blue, and any other state
        // gets the grey.
        ColorStateList textColor = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[0]},
                new int[]{COLOR_SELECTED, COLOR_NORMAL});
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(textColor);
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            // The icon is added only when it is enabled and a resource is set, and both must be
            // set before the tabs are built.
            if (mHasLeftIcon && mLeftIcon != 0) {
                tab.setCompoundDrawablesWithIntrinsicBounds(mLeftIcon, 0, 0, 0);
                tab.setCompoundDrawablePadding(mLeftIconPadding);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Equal shares when the tabs fit; their own width (scrolling) when they don't.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // The indicator restarts on the pager's current page with no offset.
        mCurrentPosition = mPager == null ? 0 : mPager.getCurrentItem();
        mCurrentOffset = 0;
        updateTabStates();
        invalidate();
    }

    private void updateTabStates() {
        // Reads the pager's current item rather than a callback position; with no pager, no tab is
        // selected.
        int selected = mPager == null ? -1 : mPager.getCurrentItem();
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            mTabsContainer.getChildAt(i).setSelected(i == selected);
        }
    }

    private void scrollToTab(int position) {
        View tab = mTabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab; for example, a 400 px strip with a tab at left 600 and width 100
            // scrolls to 450. Values past either end are limited to the scroll range.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    public void setHasLeftIcon(boolean hasLeftIcon) {
        mHasLeftIcon = hasLeftIcon;
    }

    public void setLeftIcon(int drawableRes) {
        mLeftIcon = drawableRes;
    }

    public void setLeftIconPadding(int px) {
        mLeftIconPadding = px;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabsContainer.getChildAt(mCurrentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
        // Both edges move toward the next tab by the offset; for example, 0.5 between tabs
        // spanning 0–100 and 100–250 draws the indicator from 50 to 175.
        if (next != null && mCurrentOffset > 0) {
            left += (next.getLeft() - left) * mCurrentOffset;
            right += (next.getRight() - right) * mCurrentOffset;
        }
        // The indicator is mIndicatorHeight tall and sits on the strip's bottom edge.
        int bottom = getHeight();
        canvas.drawRect(left, bottom - mIndicatorHeight, right, bottom, mIndicatorPaint);
    }
}
