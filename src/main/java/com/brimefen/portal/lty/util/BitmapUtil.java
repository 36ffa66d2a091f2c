/*
 * Decodes a byte array into a Bitmap, returning null for null or empty input and for bytes
 * BitmapFactory cannot decode.
 */
package com.brimefen.portal.lty.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    /**
     * 字节数组转Bitmap，为空或无法解码时返回null
     */
    public static Bitmap byteToBitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
