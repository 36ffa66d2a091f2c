/* Stand-in for Baidu Map's com.baidu.mapapi.map.BitmapDescriptorFactory: snapshots a view into a bitmap. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromView(View v) {
        int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(any, any);
        int w = Math.max(1, v.getMeasuredWidth()), h = Math.max(1, v.getMeasuredHeight());
        v.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return new BitmapDescriptor(b);
    }
}
