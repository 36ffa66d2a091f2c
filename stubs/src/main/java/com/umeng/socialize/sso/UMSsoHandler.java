/* Stand-in for UMeng's com.umeng.socialize.sso.UMSsoHandler: SSO sign-in is not rebuilt, so these do nothing. */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
    public void addToSocialSDK() {
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
