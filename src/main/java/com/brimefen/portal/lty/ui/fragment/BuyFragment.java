/*
 * Hosts the buy listing screen, with BuyDelegateNew owning the views and receiving every lifecycle
 * and visibility event. First display hands the host activity to the delegate as its
 * SearchHelpListener, and the public methods let the activity switch between list and map and run
 * a condition search.
 */
package com.brimefen.portal.lty.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.brimefen.portal.lty.base.BaseFragment;
import com.brimefen.portal.lty.delegate.BuyDelegateNew;
import com.brimefen.portal.lty.intf.SearchHelpListener;

/**
 * 购买
 */

public class BuyFragment extends BaseFragment<BuyDelegateNew> {

    @Override
    protected Class<BuyDelegateNew> getDelegateClass() {
        return BuyDelegateNew.class;
    }

    public static BuyFragment newInstance() {
        Bundle args = new Bundle();
        BuyFragment fragment = new BuyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onFirst() {
        super.onFirst();
        try {
            // If the host activity does not implement SearchHelpListener the cast throws and is
            // rethrown as a RuntimeException, so the delegate's onFirst never runs without a
            // listener.
            SearchHelpListener sl = (SearchHelpListener) getActivity();
            viewDelegate.setSearchHelpListener(sl);
        } catch (Exception e) {
            throw new RuntimeException(SaleFragment.class.getName() + "'s Activity must implements " + SearchHelpListener.class.getName());
        }
        viewDelegate.onFirst();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        viewDelegate.onVisible();
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        viewDelegate.onInVisible();
    }

    @Override
    public void onDestroy() {
        viewDelegate.onDestroy();
        super.onDestroy();
    }

    public boolean isShowMap() {
        // Map mode is any list visibility other than VISIBLE, so INVISIBLE also counts.
        return viewDelegate.mRlList.getVisibility() != View.VISIBLE;
    }

    public void showMap(boolean isShow) {
        if (isShow) {
            viewDelegate.mRlList.setVisibility(View.GONE);
        } else {
            viewDelegate.mRlList.setVisibility(View.VISIBLE);
        }
    }

    public void conditionSearch() {
        viewDelegate.conditionSearch();
    }
}
