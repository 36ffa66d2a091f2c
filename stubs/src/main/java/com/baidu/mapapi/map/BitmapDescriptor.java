/* Stand-in for Baidu Map's com.baidu.mapapi.map.BitmapDescriptor: a marker image. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void recycle() {
        bitmap.recycle();
    }
}
