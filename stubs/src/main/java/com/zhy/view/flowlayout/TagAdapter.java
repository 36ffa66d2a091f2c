/* Stand-in for zhy's com.zhy.view.flowlayout.TagAdapter: the tags' data, their views and the preselected positions. */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {
    private final List<T> datas;
    final Set<Integer> preselected = new HashSet<>();
    TagFlowLayout layout;

    public TagAdapter(T[] datas) {
        this.datas = Arrays.asList(datas);
    }

    public int getCount() {
        return datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /** Replaces the selection and rebuilds the tags. */
    public void setSelectedList(int... poses) {
        preselected.clear();
        for (int p : poses) preselected.add(p);
        if (layout != null) layout.build();
    }
}
