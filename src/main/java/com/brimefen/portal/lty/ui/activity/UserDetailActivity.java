/*
 * Another user's profile screen. The delegate is set up on create and torn down on destroy, and
 * after a login this activity replays the tap that needed it.
 */
package com.brimefen.portal.lty.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.UserDtetailDelegate;

/**
 * 描述：用户详情Activity
 **/
public class UserDetailActivity extends BaseActivity<UserDtetailDelegate> {

    @Override
    protected Class<UserDtetailDelegate> getDelegateClass() {
        return UserDtetailDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads "key_user_id" and throws when it is empty.
        viewDelegate.init();
    }

    @Override
    protected void onDestroy() {
        viewDelegate.onDestroy();
        super.onDestroy();
    }

    /**
     * After a login the tap that needed it is replayed: 1001 follow, 1230 message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                // Calling the delegate's onClick with the same view runs its normal tap branch,
                // just as a real tap would; other codes and non-OK results do nothing.
                viewDelegate.onClick(viewDelegate.get(R.id.ud_focus_icon));
            } else if (requestCode == 1230) {
                viewDelegate.onClick(viewDelegate.get(R.id.ud_letter));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
