/*
 * Holds the shared list of chosen image paths and decodes an image file scaled down by a power of
 * two.
 */
package com.brimefen.portal.lty.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片路径及图片压缩
 */
public class Bimp {

    /**
     * 当前已选中的图片路径
     */
    public static List<String> drr = new ArrayList<>();

    /**
     * 按2的幂缩小解码，使宽高都不超过1000像素
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions; the stream is then closed and reopened for the
        // real decode, because the first decode has already consumed it.
        options.inJustDecodeBounds = true;
        InputStream in = new FileInputStream(path);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int sample = 1;
        // The sample doubles until both scaled sides are at most 1000: a 3000x2000 image tries 2
        // (1500x1000), then stops at 4 (750x500).
        while ((options.outWidth / sample) > 1000 || (options.outHeight / sample) > 1000) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        in = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
