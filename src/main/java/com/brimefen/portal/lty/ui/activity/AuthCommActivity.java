/*
 * Runs the personal or expert authentication form through AuthCommDelegate. The auth_type extra
 * picks the mode: 0 means personal and any other value means expert. The mode sets the title and
 * the visibility of the expert section. The delegate's cameraPath is saved across recreation, so a
 * photo taken in the camera app can still be added when its result arrives.
 */
package com.brimefen.portal.lty.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.AuthCommDelegate;

public class AuthCommActivity extends BaseActivity<AuthCommDelegate> {

    /**
     * Public static and overwritten on every onCreate, so any class sees the mode of the most
     * recently created instance.
     */
    public static boolean isPerson = true;

    @Override
    protected Class<AuthCommDelegate> getDelegateClass() {
        return AuthCommDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores cameraPath before the camera result is delivered, since the Activity can be
        // recreated while the camera app is in front.
        if (savedInstanceState != null) {
            viewDelegate.cameraPath = savedInstanceState.getString("camera_path");
        }
        // For example, auth_type 1 and auth_type 2 both select expert mode.
        int authType = getIntent().getExtras().getInt("auth_type");
        if (authType == 0) {
            isPerson = true;
        } else {
            isPerson = false;
        }
        if (isPerson) {
            viewDelegate.mTvTitle.setText("个人认证");
            viewDelegate.mAuth_person_pro.setVisibility(View.GONE);
        } else {
            viewDelegate.mTvTitle.setText("专家认证");
            viewDelegate.mAuth_person_pro.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        viewDelegate.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camera_path", viewDelegate.cameraPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored; only the camera request is handled, and it adds
        // the saved path to the delegate.
        if (resultCode != RESULT_OK) {
            return;
        } else {
            switch (requestCode) {
                case AuthCommDelegate.REQUEST_CODE_TAKE_PICTURE: // 拍照返回
                    viewDelegate.addPathIfNeedNotity(viewDelegate.cameraPath.toString());
                    break;
            }
        }
    }
}
