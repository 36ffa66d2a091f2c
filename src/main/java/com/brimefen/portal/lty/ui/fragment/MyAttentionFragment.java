/*
 * Page of the people the user follows. newInstance gives it an empty argument bundle, and each
 * onVisible is forwarded to the delegate after the base hook.
 */
package com.brimefen.portal.lty.ui.fragment;

import android.os.Bundle;

import com.brimefen.portal.lty.base.BaseFragment;
import com.brimefen.portal.lty.delegate.MyAttentionDelegate;

/**
 * 关注的人
 */
public class MyAttentionFragment extends BaseFragment<MyAttentionDelegate> {

    @Override
    protected Class<MyAttentionDelegate> getDelegateClass() {
        return MyAttentionDelegate.class;
    }

    public static MyAttentionFragment newInstance() {
        Bundle args = new Bundle();
        MyAttentionFragment fragment = new MyAttentionFragment();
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
