/*
 * Page of followed grain-trading listings. newInstance gives it an empty argument bundle, and each
 * onVisible is forwarded to the delegate after the base hook.
 */
package com.brimefen.portal.lty.ui.fragment;

import android.os.Bundle;

import com.brimefen.portal.lty.base.BaseFragment;
import com.brimefen.portal.lty.delegate.MyCollectionDelegate;

/**
 * 关注的粮食交易信息
 */
public class MyCollectionFragment extends BaseFragment<MyCollectionDelegate> {

    @Override
    protected Class<MyCollectionDelegate> getDelegateClass() {
        return MyCollectionDelegate.class;
    }

    public static MyCollectionFragment newInstance() {
        Bundle args = new Bundle();
        MyCollectionFragment fragment = new MyCollectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        viewDelegate.onVisible();
    }

    @Override
    public void onDestroy() {
        // The delegate is torn down before the fragment's own onDestroy runs.
        viewDelegate.onDestroy();
        super.onDestroy();
    }
}
