/* Stand-in for RollViewPager's StaticPagerAdapter: keeps one view per position and re-binds it on every data change. */
package com.jude.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class StaticPagerAdapter extends PagerAdapter {
    private final SparseArray<View> views = new SparseArray<>();

    public abstract View getView(ViewGroup container, int position);

    public void onBind(View view, int position) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = views.get(position);
        if (v == null) views.put(position, v = getView(container, position));
        onBind(v, position);
        if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are re-instantiated (from the kept views) after each change, so they are bound anew. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
