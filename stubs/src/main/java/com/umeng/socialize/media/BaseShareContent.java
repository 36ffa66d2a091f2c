/* Stand-in for UMeng's platform share content base (com.umeng.socialize.media): title, text and link of a share. */
package com.umeng.socialize.media;

public abstract class BaseShareContent {
    private String title, shareContent, targetUrl;

    public void setTitle(String title) { this.title = title; }
    public String getTitle() { return title; }
    public void setShareContent(String shareContent) { this.shareContent = shareContent; }
    public String getShareContent() { return shareContent; }
    public void setShareImage(UMImage image) { } // the chooser shares text only
    public void setTargetUrl(String targetUrl) { this.targetUrl = targetUrl; }
    public String getTargetUrl() { return targetUrl; }
}
