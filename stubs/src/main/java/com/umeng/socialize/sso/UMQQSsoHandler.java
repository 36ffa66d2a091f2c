/* Stand-in for UMeng's com.umeng.socialize.sso.UMQQSsoHandler (no-op SSO). */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }
}
