/* Stand-in for UMeng's com.umeng.socialize.controller.UMServiceFactory: hands out a share service. */
package com.umeng.socialize.controller;

public class UMServiceFactory {
    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }
}
