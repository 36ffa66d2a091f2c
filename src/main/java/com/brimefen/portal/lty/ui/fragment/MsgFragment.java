/*
 * Message page whose views and logic live in MsgFragmentDelegate. The fragment only forwards first
 * display, each visibility and destruction to the delegate, calling the base method first except
 * on destroy, where the delegate is released before the base class.
 */
package com.brimefen.portal.lty.ui.fragment;

import android.os.Bundle;

import com.brimefen.portal.lty.base.BaseFragment;
import com.brimefen.portal.lty.delegate.MsgFragmentDelegate;

public class MsgFragment extends BaseFragment<MsgFragmentDelegate> {

    public static final String KEY_CHAT_USERNAME = "key_chat_username";
    public static final String KEY_CHAT_USERID = "key_chat_userid";
    public static final String KEY_MSG_ITEM = "key_msg_item";


    public static MsgFragment newInstance() {
        Bundle args = new Bundle();
        MsgFragment fragment = new MsgFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Class<MsgFragmentDelegate> getDelegateClass() {
        return MsgFragmentDelegate.class;
    }

    @Override
    protected void onFirst() {
        super.onFirst();
        viewDelegate.onFirst();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        viewDelegate.onVisible();
    }

    @Override
    public void onDestroy() {
        // The delegate is torn down before super.onDestroy, the reverse of the setup order.
        viewDelegate.onDestroy();
        super.onDestroy();
    }
}
