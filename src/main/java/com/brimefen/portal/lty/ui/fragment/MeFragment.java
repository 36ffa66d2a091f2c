/*
 * Shows the user's own page through MeFragmentDelegate, which owns the views. Each time the page
 * becomes visible it queries user info and then re-initialises the delegate, and on destroy it
 * releases the delegate before the base fragment.
 */
package com.brimefen.portal.lty.ui.fragment;

import android.os.Bundle;

import com.brimefen.portal.lty.base.BaseFragment;
import com.brimefen.portal.lty.delegate.MeFragmentDelegate;

public class MeFragment extends BaseFragment<MeFragmentDelegate> {

    public static MeFragment newInstance() {
        Bundle args = new Bundle();
        MeFragment fragment = new MeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        // Delegate teardown runs while the fragment is not yet destroyed by the base class.
        viewDelegate.onDestroy();
        super.onDestroy();
    }

    @Override
    protected Class<MeFragmentDelegate> getDelegateClass() {
        return MeFragmentDelegate.class;
    }

    @Override
    protected void onFirst() {
        super.onFirst();
    }


    @Override
    protected void onVisible() {
        super.onVisible();
        //每次可见时重新更新数据。
        viewDelegate.userInfoQuery();
        viewDelegate.init();
    }

    public static final int ME_REQUEST_CODE = 100;

}
