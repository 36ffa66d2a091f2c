/*
 * Sets up one shared social-SDK service to share app links to QQ, WeChat and Sina Weibo, or opens
 * the app's own ShareDialog instead. A static block runs once when the class loads. It removes
 * other platforms from the service's share panel and fixes the order QQ, WeChat, Sina before any
 * method uses the service. The two deprecated methods register a handler and a content object for
 * each platform on that same static service, then open its panel, so each call replaces the
 * content set by the call before. handleString supplies the fallback title and body text for the
 * newer dialog path and for one deprecated path.
 */
package com.brimefen.portal.lty.util;

import android.app.Activity;
import android.text.TextUtils;

import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.ui.dialog.ShareDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareUtil {

    /**
     * Link shared by the no-argument path, built by appending the page path to the configured base
     * URL.
     */
    public static final String SHARE_URL = Constants.BASE_URL + "term/getClientPage";

    /**
     * Single service instance used by every method; the static block configures it when the class
     * loads.
     */
    public static final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    @Deprecated
    public static void showShareDialog(Activity activity) {
        String title = "粮田易";
        String content = "粮食交易种植服务的好帮手，赶快来下载吧\n";
        String qq_key = "YOUR_QQ_APP_ID";
        String qq_appKey = "YOUR_QQ_APP_KEY";
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, qq_key, qq_appKey);
        qqSsoHandler.addToSocialSDK();
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setTitle(title);
        qqShareContent.setShareContent(content);
        qqShareContent.setShareImage(new UMImage(activity, R.drawable.ic_launcher));
        qqShareContent.setTargetUrl(SHARE_URL);
        mController.setShareMedia(qqShareContent);

        // Sina gets its handler through the service config instead of addToSocialSDK.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());

        SinaShareContent sinaContent = new SinaShareContent();
        // This content object gets no target URL, so the link is appended to the share text
        // itself.
        sinaContent.setShareContent("来自友盟社会化组件（SDK）让移动应用快速整合社交分享功能-新浪微博。"+SHARE_URL);
        sinaContent.setShareImage(new UMImage(activity, R.drawable.ic_launcher));
        mController.setShareMedia(sinaContent);

        String appID = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(activity, appID, appSecret);
        wxHandler.addToSocialSDK();

        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(content);
        weixinContent.setTitle(title);
        weixinContent.setShareImage(new UMImage(activity, R.drawable.ic_launcher));
        weixinContent.setTargetUrl(SHARE_URL);
        mController.setShareMedia(weixinContent);
        mController.openShare(activity, false);
    }

    @Deprecated
    public static void showShareDialogForQX(Activity activity, String title, String content, String url) {
        String qq_key = "YOUR_QQ_APP_ID";
        String qq_appKey = "YOUR_QQ_APP_KEY";
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, qq_key, qq_appKey);
        qqSsoHandler.addToSocialSDK();
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setTitle(handleString(title, "无标题"));
        qqShareContent.setShareContent(handleString(content, "无内容"));
        qqShareContent.setShareImage(new UMImage(activity, R.drawable.ic_launcher));
        qqShareContent.setTargetUrl(url);
        mController.setShareMedia(qqShareContent);

        // 添加新浪SSO授权
        SinaSsoHandler sinaSsoHandler = new SinaSsoHandler(activity);
        sinaSsoHandler.addToSocialSDK();

        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setTitle(handleString(title, "无标题"));
        sinaShareContent.setShareContent(handleString(content, "无内容"));
        sinaShareContent.setShareImage(new UMImage(activity, R.drawable.ic_launcher));
        sinaShareContent.setTargetUrl(url);
        // Registers the url as the Sina app website, in addition to the content's own target URL.
        mController.setAppWebSite(SHARE_MEDIA.SINA, url);
        mController.setShareMedia(sinaShareContent);

        String appID = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(activity, appID, appSecret);
        wxHandler.addToSocialSDK();

        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(handleString(content, "无内容"));
        weixinContent.setTitle(handleString(title, "无标题"));
        weixinContent.setShareImage(new UMImage(activity, R.drawable.ic_launcher));
        weixinContent.setTargetUrl(url);
        mController.setShareMedia(weixinContent);

        // Opened only after all three platforms have their content set.
        mController.openShare(activity, false);
    }

    /**
     * Returns content unless it is null or empty, in which case it returns Other. Other is checked
     * first and must be non-empty, or an IllegalArgumentException is thrown even when content is
     * set. Example: (null, "无标题") gives "无标题", ("abc", "无标题") gives "abc", and ("  ", "x") gives "
     * " because whitespace does not count as empty.
     */
    public static String handleString(String content, String Other) {
        if (TextUtils.isEmpty(Other)) {
            throw new IllegalArgumentException("ns is not null");
        }
        if (TextUtils.isEmpty(content)) {
            return Other;
        }
        return content;
    }

    /**
     * Builds the app's own dialog, which closes on back or an outside tap. Title and content are
     * defaulted through handleString and url is passed unchanged; this method itself does not use
     * mController.
     */
    public static void showSharedDialog(Activity activity, String title, String content, String url) {
        ShareDialog dialog = new ShareDialog(activity);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setShareInfo(ShareUtil.handleString(title, "无标题"),
                ShareUtil.handleString(content, "无内容"), url);
        dialog.show();
    }

    static {
        // Runs once at class load, so every method sees a panel without these platforms, including
        // WEIXIN_CIRCLE, and listing QQ, WEIXIN and SINA in that order.
        mController.getConfig().removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN,
                SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT,
                SHARE_MEDIA.WEIXIN_CIRCLE);
        mController.getConfig().setPlatformOrder(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA);
    }

}
