/*
 * Puts NJQestionDelegate behind a fragment: it forwards each visibility event and destruction to
 * the delegate, while first display uses only the BaseFragment behaviour because onFirst is not
 * overridden here.
 */
package com.brimefen.portal.lty.ui.fragment;

import android.os.Bundle;

import com.brimefen.portal.lty.base.BaseFragment;
import com.brimefen.portal.lty.delegate.NJQestionDelegate;

public class NJQuestionFragment extends BaseFragment<NJQestionDelegate> {


    @Override
    protected Class<NJQestionDelegate> getDelegateClass() {
        return NJQestionDelegate.class;
    }

    public static NJQuestionFragment newInstance() {
        Bundle args = new Bundle();
        NJQuestionFragment fragment = new NJQuestionFragment();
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
        // Delegate released before the base fragment is destroyed.
        viewDelegate.onDestroy();
        super.onDestroy();
    }
}
