/*
 * Follow tab holding three pages: people followed, grain trading and farming Q&A. newInstance
 * gives it an empty argument bundle, and the first-time hook hands the fragment itself to the
 * delegate.
 */
package com.brimefen.portal.lty.ui.fragment;

import android.os.Bundle;

import com.brimefen.portal.lty.base.BaseFragment;
import com.brimefen.portal.lty.delegate.AttentionFragmentDelegate;

/**
 * 关注：关注的人、粮食交易、农技问答三页
 */
public class AttentionFragment extends BaseFragment<AttentionFragmentDelegate> {

    @Override
    protected Class<AttentionFragmentDelegate> getDelegateClass() {
        return AttentionFragmentDelegate.class;
    }

    public static AttentionFragment newInstance() {
        Bundle args = new Bundle();
        AttentionFragment fragment = new AttentionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onFirst() {
        super.onFirst();
        // Sets up the nested pager on this fragment's child fragment manager.
        viewDelegate.onFirst(this);
    }
}
