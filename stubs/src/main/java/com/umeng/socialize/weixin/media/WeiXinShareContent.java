/* Stand-in for UMeng's com.umeng.socialize.weixin.media.WeiXinShareContent: share content for WeChat. */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
