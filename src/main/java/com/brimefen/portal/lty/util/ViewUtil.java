/*
 * Sets each view's layout height to showViewWidth*height/width, truncated; width 1080 at 16:9
 * gives 607.
 */
package com.brimefen.portal.lty.util;

import android.view.View;

public class ViewUtil {

    public static void setViewHeight(int showViewWidth, int width, int height, View... views) {
        int showViewHeight = (int) (showViewWidth * height * 1.0f / width);
        for (View view : views) {
            view.getLayoutParams().height = showViewHeight;
        }
    }
}
