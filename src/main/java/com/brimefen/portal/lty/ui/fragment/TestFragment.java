/*
 * Fragment that only supplies SplashDelegate as its delegate class to BaseFragment.
 */
package com.brimefen.portal.lty.ui.fragment;

import com.brimefen.portal.lty.base.BaseFragment;
import com.brimefen.portal.lty.delegate.SplashDelegate;

public class TestFragment extends BaseFragment<SplashDelegate> {

    @Override
    protected Class<SplashDelegate> getDelegateClass() {
        return SplashDelegate.class;
    }
}
