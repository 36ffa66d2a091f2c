/*
 * Supplies MyPublish_AgricuturalDelegate as its delegate class and otherwise keeps BaseFragment's
 * lifecycle handling unchanged, adding no behaviour of its own.
 */
package com.brimefen.portal.lty.ui.fragment;

import com.brimefen.portal.lty.base.BaseFragment;
import com.brimefen.portal.lty.delegate.MyPublish_AgricuturalDelegate;

public class Mypublish_AgricuturalFragment extends BaseFragment<MyPublish_AgricuturalDelegate> {
    @Override
    protected Class<MyPublish_AgricuturalDelegate> getDelegateClass() {
        return MyPublish_AgricuturalDelegate.class;
    }
}
