/* Stand-in for UMeng's com.umeng.socialize.bean.SHARE_MEDIA: the share platforms the app names. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, SINA, RENREN, DOUBAN, QZONE, TENCENT, WEIXIN_CIRCLE
}
