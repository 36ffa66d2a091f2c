/* Stand-in for UMeng's com.umeng.socialize.controller.UMSocialService: openShare hands the last content to an ACTION_SEND chooser; no UMeng platform is contacted. */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMSocialService {
    private final Config config = new Config();
    private BaseShareContent content;

    /** Platform settings; no SSO sign-in runs here, so no activity result belongs to a handler. */
    public static class Config {
        public void setSsoHandler(UMSsoHandler handler) {
        }

        public UMSsoHandler getSsoHandler(int requestCode) {
            return null;
        }

        public void removePlatform(SHARE_MEDIA... platforms) {
        }

        public void setPlatformOrder(SHARE_MEDIA... platforms) {
        }
    }

    public Config getConfig() {
        return config;
    }

    public void setShareMedia(BaseShareContent content) {
        this.content = content;
    }

    public void setAppWebSite(SHARE_MEDIA platform, String url) {
    }

    public void openShare(Activity activity, boolean forceLogin) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        if (content != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
            String url = content.getTargetUrl();
            send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(url) ? content.getShareContent() : content.getShareContent() + " " + url);
        }
        activity.startActivity(Intent.createChooser(send, content == null ? null : content.getTitle()));
    }
}
