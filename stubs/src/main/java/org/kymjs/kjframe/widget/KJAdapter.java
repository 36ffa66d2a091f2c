/* Stand-in for KJFrame's org.kymjs.kjframe.widget.KJAdapter: a BaseAdapter over a caller-owned collection, inflating itemLayoutId and binding rows through convert(). */
package org.kymjs.kjframe.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class KJAdapter<T> extends BaseAdapter {
    protected Collection<T> mDatas;
    private final int mItemLayoutId;
    private boolean isScrolling;

    /** Keeps mDatas by reference; does not set itself on view (callers do), only listens to its scrolling. */
    public KJAdapter(AbsListView view, Collection<T> mDatas, int itemLayoutId) {
        this.mDatas = mDatas == null ? new ArrayList<T>() : mDatas;
        this.mItemLayoutId = itemLayoutId;
        if (view != null) view.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Rows bound while flinging show cached images only; they are bound again once scrolling stops.
            @Override
            public void onScrollStateChanged(AbsListView v, int state) {
                boolean was = isScrolling;
                isScrolling = state == SCROLL_STATE_FLING;
                if (was && !isScrolling) notifyDataSetChanged();
            }

            @Override
            public void onScroll(AbsListView v, int first, int visible, int total) {}
        });
    }

    public void refresh(Collection<T> datas) {
        mDatas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() { return mDatas.size(); }

    @Override
    public T getItem(int position) {
        if (mDatas instanceof List) return ((List<T>) mDatas).get(position);
        Iterator<T> it = mDatas.iterator();
        for (int i = 0; i < position; i++) it.next();
        return it.next();
    }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = LayoutInflater.from(parent.getContext()).inflate(mItemLayoutId, parent, false);
        // a row whose tag the caller replaced gets a fresh holder
        AdapterHolder holder = convertView.getTag() instanceof AdapterHolder ? (AdapterHolder) convertView.getTag() : new AdapterHolder(convertView);
        convert(holder, getItem(position), isScrolling, position);
        return holder.getConvertView();
    }

    public void convert(AdapterHolder helper, T item, boolean isScrolling) {}

    public void convert(AdapterHolder helper, T item, boolean isScrolling, int position) { convert(helper, item, isScrolling); }
}
