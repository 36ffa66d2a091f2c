/*
 * Runs the enterprise authentication form through AuthEnterpDelegate. It keeps cameraPath across
 * recreation and feeds child-screen results back into the form. A camera photo's path is added to
 * the delegate. The organizType string returned for REQUEST_CODE_AUTH_TYPE is written into
 * mAuth_enterp_type.
 */
package com.brimefen.portal.lty.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.AuthEnterpDelegate;

public class AuthEnterpActivity extends BaseActivity<AuthEnterpDelegate> {

    @Override
    protected Class<AuthEnterpDelegate> getDelegateClass() {
        return AuthEnterpDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores cameraPath before the camera result is delivered, since the Activity can be
        // recreated while the camera app is in front.
        if (savedInstanceState != null) {
            viewDelegate.cameraPath = savedInstanceState.getString("camera_path");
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
        // Unlike the other authentication screens, the base class sees every result first,
        // including cancelled ones.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        } else {
            switch (requestCode) {
                case AuthEnterpDelegate.REQUEST_CODE_ADDRESS:
                    break;
                case AuthEnterpDelegate.REQUEST_CODE_TAKE_PICTURE:
                    viewDelegate.addPathIfNeedNotity(viewDelegate.cameraPath);
                    break;
                case AuthEnterpDelegate.REQUEST_CODE_AUTH_TYPE: // 获取企业类型
                    // A null data Intent leaves the type field unchanged.
                    if (data != null) {
                        String organizType = data.getStringExtra("organizType");
                        viewDelegate.mAuth_enterp_type.setText(organizType);
                    }
                    break;
            }
        }
    }
}
