/*
 * Lays out adapter pages side by side, one pager width apart, and moves between them by scrolling
 * the pager itself. populate() keeps mItems, the list of live pages, in step with the current
 * item, the offscreen limit and, while moving, every page the scroll position touches. It creates
 * and destroys pages through the adapter between startUpdate and finishUpdate. Touch handling
 * drags the scroll position and then settles with the Scroller through setCurrentItemInternal,
 * which also reports selection; computeScroll moves the settle along and returns the state to
 * idle. dataSetChanged maps adapter changes back onto the live pages.
 */
package com.brimefen.portal.lty.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 不预加载的ViewPager：默认只创建当前页（setOffscreenPageLimit可设为0），
 * 拖动或滚动时再创建进入视野的相邻页。用法同support的ViewPager（PagerAdapter、页面监听）。
 */
public class NoPreViewPager extends ViewGroup {

    /**
     * These are passed to onPageScrollStateChanged. populate widens its range of pages whenever
     * the state is not idle.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * Upper limit, in ms, for a settle; moving a full page width or more takes exactly this long.
     */
    private static final int MAX_SETTLE_DURATION = 600;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Pairs an adapter object with its page position; the position changes when the adapter
     * reports that the object moved.
     */
    private static class ItemInfo {
        final Object object;
        int position;

        ItemInfo(Object object, int position) {
            this.object = object;
            this.position = position;
        }
    }

    /**
     * Live pages in creation order, not sorted by position, so each lookup scans the whole list.
     */
    private final List<ItemInfo> mItems = new ArrayList<>();
    private final List<OnPageChangeListener> mListeners = new ArrayList<>();
    private PagerAdapter mAdapter;
    private int mCurItem;
    /**
     * Defaults to 0, so only the current page is kept once the pager is idle.
     */
    private int mOffscreenPageLimit;
    /**
     * Guards against reentry: a call that reaches populate() again while it is running returns at
     * once.
     */
    private boolean mPopulating;

    private final Scroller mScroller;
    /**
     * Obtained on the first tracked event and recycled in endDrag.
     */
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private float mInitialX;
    private float mInitialY;
    private float mLastX;
    private boolean mIsDragging;
    private int mScrollState = SCROLL_STATE_IDLE;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataSetChanged();
        }
    };

    public NoPreViewPager(Context context) {
        this(context, null);
    }

    public NoPreViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledPagingTouchSlop();
        // Twice the system's minimum fling speed, so slower flicks snap to the nearest page
        // instead.
        mMinimumVelocity = vc.getScaledMinimumFlingVelocity() * 2;
    }

    /**
     * The old pages are destroyed within one start/finish update pair, and the new adapter always
     * starts at page 0 with the scroll reset.
     */
    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            mAdapter.startUpdate(this);
            for (ItemInfo ii : mItems) {
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
            // Anything the old adapter left behind no longer belongs to a page.
            removeAllViews();
        }
        mAdapter = adapter;
        mCurItem = 0;
        mScroller.abortAnimation();
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
            populate();
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, smoothScroll);
    }

    /**
     * Pages kept alive on each side of the current one; 0 keeps only the shown page.
     */
    public void setOffscreenPageLimit(int limit) {
        // Negative limits become 0.
        limit = Math.max(0, limit);
        if (limit != mOffscreenPageLimit) {
            mOffscreenPageLimit = limit;
            populate();
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        // Duplicates are ignored, so each listener receives each event once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    private void setCurrentItemInternal(int item, boolean smoothScroll) {
        // Does nothing until an adapter with at least one page is set.
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        // For example, item 7 with 5 pages becomes 4.
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean changed = item != mCurItem;
        mCurItem = item;
        // dx is the distance from the current scroll to the target page's left edge.
        int dx = item * getWidth() - getScrollX();
        if (smoothScroll && getWidth() > 0 && dx != 0) {
            setScrollState(SCROLL_STATE_SETTLING);
            // The state is set to settling first, so populate keeps the page now in view and
            // creates the target. Pages in between are created by computeScroll as they come into
            // view.
            populate();
            // The duration scales with distance; for example, width 1000 and dx 500 give 300 ms.
            int duration = Math.min(MAX_SETTLE_DURATION, Math.abs(dx) * MAX_SETTLE_DURATION / getWidth());
            mScroller.startScroll(getScrollX(), 0, dx, 0, duration);
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            mScroller.abortAnimation();
            scrollTo(item * getWidth(), 0);
            // Going idle runs populate inside setScrollState, so populate runs once on either
            // path.
            if (mScrollState != SCROLL_STATE_IDLE) {
                setScrollState(SCROLL_STATE_IDLE);
            } else {
                populate();
            }
        }
        // onPageSelected fires as soon as the target is chosen, before a smooth scroll has
        // finished.
        if (changed) {
            requestLayout();
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onPageSelected(item);
            }
        }
        // During a smooth scroll, computeScroll reports the offsets instead.
        if (!smoothScroll) {
            dispatchScrolled();
        }
    }

    /**
     * Creates the pages in range (current ± limit, plus any page in view while moving) and
     * destroys the rest.
     */
    void populate() {
        if (mAdapter == null || mPopulating) {
            return;
        }
        int count = mAdapter.getCount();
        int start = Math.max(0, mCurItem - mOffscreenPageLimit);
        int end = Math.min(count - 1, mCurItem + mOffscreenPageLimit);
        int w = getWidth();
        // For example, with limit 0 and current page 3, scrollX 2500 and width 1000 widen the
        // range from 3..3 to 2..3 while moving.
        if (mScrollState != SCROLL_STATE_IDLE && w > 0) {
            start = Math.max(0, Math.min(start, getScrollX() / w));
            // (scrollX + w - 1) / w is the last page with any pixel on screen, so an exact
            // page-aligned scroll adds no extra page.
            end = Math.min(count - 1, Math.max(end, (getScrollX() + w - 1) / w));
        }
        mPopulating = true;
        boolean changed = false;
        mAdapter.startUpdate(this);
        // Out-of-range pages are destroyed before new ones are created.
        for (Iterator<ItemInfo> it = mItems.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            if (ii.position < start || ii.position > end) {
                it.remove();
                mAdapter.destroyItem(this, ii.position, ii.object);
                changed = true;
            }
        }
        for (int p = start; p <= end; p++) {
            if (infoForPosition(p) == null) {
                mItems.add(new ItemInfo(mAdapter.instantiateItem(this, p), p));
                changed = true;
            }
        }
        ItemInfo cur = infoForPosition(mCurItem);
        if (cur != null) {
            // Only the current page is marked primary, and only if it is live.
            mAdapter.setPrimaryItem(this, mCurItem, cur.object);
        }
        mAdapter.finishUpdate(this);
        mPopulating = false;
        // Layout is requested only when pages were added or removed.
        if (changed) {
            requestLayout();
        }
    }

    /**
     * Asks the adapter where each live object now sits. An unchanged object stays, POSITION_NONE
     * destroys it, and a new index moves it, with the current item following its page. The result
     * is then clamped, the scroll is snapped when idle, and the pages are repopulated.
     */
    private void dataSetChanged() {
        int newCurItem = mCurItem;
        mAdapter.startUpdate(this);
        for (Iterator<ItemInfo> it = mItems.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            int newPos = mAdapter.getItemPosition(ii.object);
            if (newPos == PagerAdapter.POSITION_UNCHANGED) {
                continue;
            }
            if (newPos == PagerAdapter.POSITION_NONE) {
                it.remove();
                mAdapter.destroyItem(this, ii.position, ii.object);
            } else if (newPos != ii.position) {
                if (ii.position == mCurItem) {
                    newCurItem = newPos;
                }
                ii.position = newPos;
            }
        }
        mAdapter.finishUpdate(this);
        // With an empty adapter, count - 1 is -1, and the item becomes 0.
        mCurItem = Math.max(0, Math.min(newCurItem, mAdapter.getCount() - 1));
        if (mScrollState == SCROLL_STATE_IDLE) {
            // A drag or settle in progress keeps its scroll position.
            scrollTo(mCurItem * getWidth(), 0);
        }
        populate();
        requestLayout();
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    /**
     * Matches a child to its page through the adapter's isViewFromObject; a child with no entry
     * gives null.
     */
    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : mItems) {
            if (mAdapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    /**
     * The view of the shown page, or null while it has none.
     */
    View currentPageView() {
        if (mAdapter == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            ItemInfo ii = infoForChild(getChildAt(i));
            if (ii != null && ii.position == mCurItem) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Package access lets subclasses here measure every page to a size they choose.
     */
    void measurePages(int widthSpec, int heightSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(widthSpec, heightSpec);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a minimum of 0, the pager takes the size its parent offers, and each page is
        // measured to exactly the inner size.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int cw = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int ch = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        measurePages(MeasureSpec.makeMeasureSpec(Math.max(0, cw), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, ch), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = getWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = mAdapter == null ? null : infoForChild(child);
            if (ii == null || child.getVisibility() == GONE) {
                continue;
            }
            // Page p sits at p times the width, so scrolling to p*w shows it; for example, width
            // 1080 puts page 2 at 2160 plus the left padding.
            int left = ii.position * w + getPaddingLeft();
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        // When idle, a size change or a late layout snaps the scroll back onto the current page.
        if (mScrollState == SCROLL_STATE_IDLE && getScrollX() != mCurItem * w) {
            scrollTo(mCurItem * w, 0);
        }
    }

    @Override
    public void computeScroll() {
        // Each animation frame moves the scroll, creates pages that come into view and reports the
        // offset.
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            populate();
            dispatchScrolled();
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (mScrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    private void setScrollState(int state) {
        if (mScrollState == state) {
            return;
        }
        mScrollState = state;
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onPageScrollStateChanged(state);
        }
        if (state == SCROLL_STATE_IDLE) {
            // Pages that scrolled out of range are destroyed now.
            populate();
        }
    }

    private void dispatchScrolled() {
        int w = getWidth();
        if (w <= 0) {
            return;
        }
        // position is the page at the left edge; for example, scrollX 1350 with width 1000 gives
        // position 1, offset 350 px, fraction 0.35.
        int position = getScrollX() / w;
        int offsetPixels = getScrollX() - position * w;
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onPageScrolled(position, offsetPixels / (float) w, offsetPixels);
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void endDrag() {
        mIsDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void startDragIfNeeded(MotionEvent ev) {
        if (mIsDragging) {
            return;
        }
        // A drag starts only when horizontal movement passes the paging slop and exceeds the
        // vertical movement, so vertical gestures are left to the parent.
        float dx = Math.abs(ev.getX() - mInitialX);
        float dy = Math.abs(ev.getY() - mInitialY);
        if (dx > mTouchSlop && dx > dy) {
            mIsDragging = true;
            mLastX = ev.getX();
            if (getParent() != null) {
                // Stops ancestors, such as a vertical scroll view, from taking the gesture once
                // paging has started.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            setScrollState(SCROLL_STATE_DRAGGING);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        int action = ev.getActionMasked();
        // The drag state is cleared when a gesture ends here.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endDrag();
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mInitialX = mLastX = ev.getX();
            mInitialY = ev.getY();
            // A touch during a settle catches the page.
            mIsDragging = mScrollState == SCROLL_STATE_SETTLING;
            if (mIsDragging) {
                mScroller.abortAnimation();
                setScrollState(SCROLL_STATE_DRAGGING);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            startDragIfNeeded(ev);
        }
        // Feeding events here gives a drag claimed mid-gesture its velocity history.
        trackVelocity(ev);
        // Returning true takes the rest of the gesture away from the child.
        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        int w = getWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any settle animation where it is.
                mScroller.abortAnimation();
                mInitialX = mLastX = ev.getX();
                mInitialY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev);
                if (mIsDragging && w > 0) {
                    float x = ev.getX();
                    int max = (mAdapter.getCount() - 1) * w;
                    // Finger movement is applied in reverse to scrollX and clamped between the
                    // first and last page; for example, lastX 300 and x 250 scroll 50 px toward
                    // the next page.
                    int newX = (int) Math.max(0, Math.min(max, getScrollX() + mLastX - x));
                    mLastX = x;
                    scrollTo(newX, 0);
                    populate();
                    dispatchScrolled();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsDragging && w > 0) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    int target;
                    if (Math.abs(velocity) > mMinimumVelocity) {
                        // A fling goes one page in its direction.
                        target = velocity < 0 ? getScrollX() / w + 1 : getScrollX() / w;
                    } else {
                        // A slow release snaps to the nearest page; for example, 1600 / 1000
                        // rounds to 2.
                        target = Math.round(getScrollX() / (float) w);
                    }
                    // A target past the last page is clamped to it by setCurrentItemInternal.
                    endDrag();
                    setCurrentItemInternal(target, true);
                } else {
                    endDrag();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    endDrag();
                    // A cancelled drag settles back on the current page, which the drag never
                    // changed.
                    setCurrentItemInternal(mCurItem, true);
                }
                break;
        }
        // Always consumes the event, so the rest of the gesture keeps arriving here.
        return true;
    }
}
