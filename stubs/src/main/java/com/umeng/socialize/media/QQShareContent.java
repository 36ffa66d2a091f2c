/* Stand-in for UMeng's com.umeng.socialize.media.QQShareContent: share content for that platform. */
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
