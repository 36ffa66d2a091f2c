/* Stand-in for zhy's com.zhy.view.flowlayout.TagFlowLayout: a FlowLayout of adapter tags that toggle selection on tap. */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {
    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    private TagAdapter<?> adapter;
    private int maxSelect = -1;
    private OnSelectListener listener;
    private final Set<Integer> selected = new HashSet<>();

    public TagFlowLayout(Context context) {
        super(context);
    }

    /** -1: any number; 1: a tap replaces the selection. */
    public void setMaxSelectCount(int count) {
        maxSelect = count;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.layout = this;
        build();
    }

    public Set<Integer> getSelectedList() {
        return new HashSet<>(selected);
    }

    void build() {
        removeAllViews();
        selected.clear();
        selected.addAll(adapter.preselected);
        for (int i = 0; i < adapter.getCount(); i++) addTag(i);
    }

    private <T> void addTag(final int position) {
        @SuppressWarnings("unchecked") TagAdapter<T> a = (TagAdapter<T>) adapter;
        View v = a.getView(this, position, a.getItem(position));
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle(position);
            }
        });
        addView(v);
    }

    private void toggle(int position) {
        if (!selected.remove(position)) {
            if (maxSelect == 1) selected.clear();
            else if (maxSelect > 0 && selected.size() >= maxSelect) return;
            selected.add(position);
        }
        if (listener != null) listener.onSelected(getSelectedList());
    }
}
