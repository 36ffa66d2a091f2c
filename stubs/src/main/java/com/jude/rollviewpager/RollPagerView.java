/* Stand-in for RollViewPager's com.jude.rollviewpager.RollPagerView: a ViewPager carousel that auto-advances, with dot hints. */
package com.jude.rollviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class RollPagerView extends RelativeLayout {
    private static final int PLAY_DELAY = 4000;
    private final ViewPager pager;
    private final LinearLayout hints;
    private PagerAdapter adapter;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            int n = adapter == null ? 0 : adapter.getCount();
            if (n > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % n, true);
            postDelayed(this, PLAY_DELAY);
        }
    };

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        hints = new LinearLayout(context);
        hints.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.bottomMargin = Util.dip2px(context, 8);
        addView(hints, lp);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markHint(position);
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        pager.setAdapter(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                buildHints();
            }
        });
        buildHints();
    }

    /** Duration of the animated page change, in ms. */
    public void setAnimationDurtion(final int ms) {
        try {
            Field f = ViewPager.class.getDeclaredField("mScroller");
            f.setAccessible(true);
            f.set(pager, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, ms);
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public void setHintViewVisibility(int visibility) {
        hints.setVisibility(visibility);
    }

    private void buildHints() {
        hints.removeAllViews();
        int n = adapter.getCount(), size = Util.dip2px(getContext(), 8);
        for (int i = 0; i < n; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = size / 2;
            hints.addView(dot, lp);
        }
        markHint(pager.getCurrentItem());
    }

    private void markHint(int current) {
        for (int i = 0; i < hints.getChildCount(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == current ? Color.WHITE : 0x88888888);
            hints.getChildAt(i).setBackground(d);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(advance, PLAY_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(advance);
        super.onDetachedFromWindow();
    }
}
