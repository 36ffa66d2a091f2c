/*
 * Edits enterprise authentication data through AuthEnterpModDelegate. Like the enterprise create
 * screen, it keeps cameraPath across recreation and routes child-screen results. A camera photo
 * goes to the delegate's gvImgYyzz picture grid. The organizType returned for
 * REQUEST_CODE_AUTH_TYPE is written into mAuth_enterp_type.
 */
package com.brimefen.portal.lty.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.AuthEnterpModDelegate;

/**
 * 企业修改
 */
public class AuthEnterpModActivity extends BaseActivity<AuthEnterpModDelegate> {

    @Override
    protected Class<AuthEnterpModDelegate> getDelegateClass() {
        return AuthEnterpModDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            viewDelegate.cameraPath = savedInstanceState.getString("camera_path");
        }
        // Precondition: the extras and the authState value must be non-null, since equals is
        // called on authState directly.
        String authState = getIntent().getExtras().getString("authState");
        if (authState.equals("10I")) {

        } else if (authState.equals("10A")) {

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camera_path", viewDelegate.cameraPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results return early and, unlike AuthEnterpActivity, never reach the base
        // class.
        if (resultCode != RESULT_OK) {
            return;
        } else {
            switch (requestCode) {
                case AuthEnterpModDelegate.REQUEST_CODE_ADDRESS:
                    break;
                case AuthEnterpModDelegate.REQUEST_CODE_TAKE_PICTURE:
                    viewDelegate.gvImgYyzz.addPathIfNeedNotity(viewDelegate.cameraPath);
                    break;
                case AuthEnterpModDelegate.REQUEST_CODE_AUTH_TYPE: // 获取企业类型
                    // A null data Intent leaves the type field unchanged.
                    if (data != null) {
                        String organizType = data.getStringExtra("organizType");
                        viewDelegate.mAuth_enterp_type.setText(organizType);
                    }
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
