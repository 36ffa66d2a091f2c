/* Stand-in for UMeng's com.umeng.socialize.media.UMImage: an image to share (the ACTION_SEND chooser shares text only). */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, int resId) {
    }
}
