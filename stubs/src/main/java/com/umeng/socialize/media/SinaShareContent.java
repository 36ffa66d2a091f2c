/* Stand-in for UMeng's com.umeng.socialize.media.SinaShareContent: share content for that platform. */
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
