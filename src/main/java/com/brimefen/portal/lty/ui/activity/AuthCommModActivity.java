/*
 * Edits existing personal or expert authentication data through AuthCommModDelegate. auth_type
 * selects the mode as on the create screen, 0 for personal and anything else for expert, and sets
 * the title and the expert section. The delegate's qryAuthPersonalDetail then loads the stored
 * data. cameraPath survives recreation, so a camera result can be added to the delegate's picture
 * view mPicsView.
 */
package com.brimefen.portal.lty.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.AuthCommModDelegate;

/**
 * 个人信息修改
 */
public class AuthCommModActivity extends BaseActivity<AuthCommModDelegate> {

    /**
     * A separate flag from AuthCommActivity.isPerson, overwritten on every onCreate.
     */
    public static boolean isPerson = true;

    @Override
    protected Class<AuthCommModDelegate> getDelegateClass() {
        return AuthCommModDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            viewDelegate.cameraPath = savedInstanceState.getString("camera_path");
        }
        int authType = getIntent().getExtras().getInt("auth_type");
        // Precondition: the extras and the authState value must be non-null, since equals is
        // called on authState directly.
        String authState = getIntent().getExtras().getString("authState");
        if (authType == 0) {
            isPerson = true;
        } else {
            isPerson = false;
        }
        if (isPerson) {
            viewDelegate.mTvTitle.setText("个人认证资料");
            viewDelegate.mAuth_cmod_pro.setVisibility(View.GONE);
        } else {
            viewDelegate.mTvTitle.setText("专家认证资料");
            viewDelegate.mAuth_cmod_pro.setVisibility(View.VISIBLE);
        }
        if (authState.equals("10I")) {
        } else if (authState.equals("10A")) {
        }
        // Called last in onCreate, after the title and section visibility have been set.
        viewDelegate.qryAuthPersonalDetail();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camera_path", viewDelegate.cameraPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled; REQUEST_CODE_ADDRESS is accepted but does nothing, and a
        // camera result goes to mPicsView rather than to the delegate itself.
        if (resultCode != RESULT_OK) {
            return;
        } else {
            switch (requestCode) {
                case AuthCommModDelegate.REQUEST_CODE_ADDRESS:
                    break;
                case AuthCommModDelegate.REQUEST_CODE_TAKE_PICTURE:
                    viewDelegate.mPicsView.addPathIfNeedNotity(viewDelegate.cameraPath); // 拍照从Activity拿回来
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Delegate cleanup runs before the base class is destroyed.
        viewDelegate.onDestroy();
        super.onDestroy();
    }

}
