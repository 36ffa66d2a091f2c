/* Stand-in for KJFrame's org.kymjs.kjframe.utils.DensityUtils: dp/sp to px and screen size from the display metrics. */
package org.kymjs.kjframe.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {
    private static DisplayMetrics dm(Context c) { return c.getResources().getDisplayMetrics(); }

    public static int dip2px(Context c, float dp) { return (int) (dp * dm(c).density + 0.5f); }

    public static int sp2px(Context c, float sp) { return (int) (sp * dm(c).scaledDensity + 0.5f); }

    public static int getScreenW(Context c) { return dm(c).widthPixels; }

    public static int getScreenH(Context c) { return dm(c).heightPixels; }
}
