/*
 * String constants that name third-party login providers by short lowercase keys.
 */
package com.brimefen.portal.lty.modle;

public class OpenIdCatalog {
    public static final String QQ = "qq";
    public static final String WEIBO = "weibo";
    public static final String WECHAT = "wechat";
    public static final String GITHUB = "github";
}
