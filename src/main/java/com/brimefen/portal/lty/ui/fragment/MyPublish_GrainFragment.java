package com.brimefen.portal.lty.ui.fragment;

import android.content.Intent;

import com.brimefen.portal.lty.base.BaseFragment;
import com.brimefen.portal.lty.delegate.Mypublish_GrainDelegate;

/**
 * 我的发布：粮食信息
 */
public class MyPublish_GrainFragment extends BaseFragment<Mypublish_GrainDelegate> {

    @Override
    protected Class<Mypublish_GrainDelegate> getDelegateClass() {
        return Mypublish_GrainDelegate.class;
    }

    /**
     * The edit screens are started by the activity with 1125 and close with result code 100 on
     * success; MyPublishActivity hands the result on here as 1125 & 0xff.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1125 & 0xff is 101, the code the activity passes on; any other request code, or a result
        // other than 100, leaves the list unchanged.
        if (requestCode == (1125 & 0xff) && resultCode == 100) {
            viewDelegate.update();
        }
    }
}
