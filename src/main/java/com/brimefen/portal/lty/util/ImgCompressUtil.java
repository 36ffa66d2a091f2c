/*
 * Shrinks photos. A file is decoded at a sample size chosen from the screen width, then re-encoded
 * as JPEG with falling quality until it fits MAX_SIZE kilobytes, and decoded again.
 * getSmallImageFile then writes the result to a new file in the cache directory at quality 60.
 * bitmapToFile applies the same size reduction to a bitmap and saves it to a given path.
 */
package com.brimefen.portal.lty.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brimefen.portal.lty.AppContext;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.FileUtils;
import org.kymjs.kjframe.utils.ImageUtils;

/**
 * 压缩图片
 */
public class ImgCompressUtil {

    /**
     * 小图片的最大尺寸
     */
    public static final int MAX_SIZE = 200;//KB

    /**
     * Rounds the width ratio to the nearest whole step. A 3000-pixel image on a 1080-pixel screen
     * gives 2.78, so 3; 1600 pixels gives 1.48, so 1 and no downsampling.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int maxWidth) {
        // 原始图片的宽
        int width = options.outWidth;

        int inSampleSize = 1;

        if (width > maxWidth) {
            inSampleSize = Math.round((float) width / (float) maxWidth);
        }
        return inSampleSize;
    }

    /**
     * 在不发生oom的情况下压缩图片大小
     */
    private static Bitmap compressImage(String path) {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This decode only fills outWidth and outHeight without allocating pixels, which is all
        // the sample size needs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        Context mContext = AppContext.getAppContext();
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, DensityUtils.getScreenW(mContext));

        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        bitmap = compressImage(bitmap);

        return bitmap;
    }

    /**
     * The size check uses whole kilobytes by integer division, so output of up to 205823 bytes
     * counts as 200 and passes.
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //原图
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int quality = 100;
        // Re-encodes at 10-point lower JPEG quality until the output is at most MAX_SIZE KB or
        // quality 0 has been tried; the first pass repeats quality 100.
        while (baos.toByteArray().length / 1024 > MAX_SIZE && quality >= 0) {

            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }
        // The compressed bytes are decoded back, so callers get a bitmap that carries the JPEG
        // quality loss.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    /**
     * 获得小文件
     */
    public static File getSmallImageFile(String srcPath) {

        Bitmap src = compressImage(srcPath);

        Context mContext = AppContext.getAppContext();
        String cacheImagePath = mContext.getCacheDir().getPath();
        // The file is returned even when writing fails, because exceptions are only printed.
        File file = new File(ImageUtils.getRandomFileName(cacheImagePath));

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            src.compress(Bitmap.CompressFormat.JPEG, 60, bos);
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * bitmap 保存到 file 中，并压缩
     */
    public static boolean bitmapToFile(Bitmap bitmap, String filePath) {
        boolean saved = false;
        if (bitmap == null) {
            return saved;
        }

        // The parent folder is everything before the last separator and is created if needed.
        // filePath must contain a separator, since substring(0, -1) would throw.
        File file = new File(
                filePath.substring(0, filePath.lastIndexOf(File.separator)));
        if (!file.exists()) {
            file.mkdirs();
        }

        BufferedOutputStream bos = null;
        try {
            // Quality 100 here only re-encodes the already size-reduced bitmap. The result of
            // compress is what the method returns, and only FileNotFoundException is caught.
            Bitmap tempBitmap = compressImage(bitmap);
            bos = new BufferedOutputStream(new FileOutputStream(filePath), 8 * 1024);
            saved = tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeIO(bos);
        }
        return saved;
    }
}
