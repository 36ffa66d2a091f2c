/* Stand-in for UMeng's com.umeng.socialize.sso.SinaSsoHandler (no-op SSO). */
package com.umeng.socialize.sso;

import android.app.Activity;

public class SinaSsoHandler extends UMSsoHandler {
    public SinaSsoHandler() {
    }

    public SinaSsoHandler(Activity activity) {
    }
}
