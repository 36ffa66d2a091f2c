/* Stand-in for TheMVP's com.kymjs.frame.view.AppDelegate: inflates the root layout, runs initWidget, caches view lookups. */
package com.kymjs.frame.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AppDelegate implements IDelegate {
    private View rootView;
    private final SparseArray<View> views = new SparseArray<>();

    @Override
    public void create(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getRootLayoutId(), container, false);
        initWidget();
    }

    public abstract int getRootLayoutId();

    @Override
    public void initWidget() {
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    /** Caches hits only: content may be added after the first lookups. */
    @SuppressWarnings("unchecked")
    public <T extends View> T get(int id) {
        View v = views.get(id);
        if (v == null && (v = rootView.findViewById(id)) != null) views.put(id, v);
        return (T) v;
    }

    public void setOnClickListener(View.OnClickListener listener, int... ids) {
        for (int id : ids) get(id).setOnClickListener(listener);
    }

    /** The Activity the root view was inflated in (works before attach and after destroy). */
    public Activity getActivity() {
        Context c = rootView.getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return (Activity) c;
    }
}
