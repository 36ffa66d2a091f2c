/*
 * Home tab. newInstance attaches an empty argument bundle, onVisible is forwarded to the delegate
 * after the base hook, and the delegate's onDestroy runs before the fragment's own.
 */
package com.brimefen.portal.lty.ui.fragment;

import android.os.Bundle;

import com.brimefen.portal.lty.base.BaseFragment;
import com.brimefen.portal.lty.delegate.HomeFragmentDelegate;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment<HomeFragmentDelegate> {

    @Override
    protected Class<HomeFragmentDelegate> getDelegateClass() {
        return HomeFragmentDelegate.class;
    }

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Adverts, apps, home config and location, on every visit.
        viewDelegate.onVisible();
    }

    @Override
    public void onDestroy() {
        viewDelegate.onDestroy();
        super.onDestroy();
    }
}
