/*
 * Loads downsampled bitmaps of local image files on a pool of three threads and keeps them in one
 * shared memory cache keyed by path. displayBmp passes a cached bitmap to the callback at once on
 * the calling thread. Otherwise it decodes in the background, caches the result and calls back on
 * the main thread. The bitmap is never set on the ImageView here, so the callback must show it.
 */
package com.brimefen.portal.lty.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.brimefen.portal.lty.util.HandlerUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片缩略图的异步加载，带内存缓存
 */
public class BitmapCache {

    private static final int THUMB_SIZE = 256;
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };

    /**
     * 有缩略图时加载缩略图，否则从原图解码缩略图；回调参数params[0]为sourcePath
     */
    public void displayBmp(final ImageView iv, String thumbPath, final String sourcePath, final ImageCallback callback) {
        if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
            return;
        }
        // The key is the path actually decoded, so a thumbnail and its source image are cached as
        // separate entries.
        final String path = TextUtils.isEmpty(thumbPath) ? sourcePath : thumbPath;
        Bitmap cached = cache.get(path);
        if (cached != null) {
            if (callback != null) {
                callback.imageLoad(iv, cached, sourcePath);
            }
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decodeThumb(path);
                // A failed decode leaves the cache unchanged and never calls back.
                if (bitmap == null) {
                    return;
                }
                cache.put(path, bitmap);
                HandlerUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.imageLoad(iv, bitmap, sourcePath);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decodeThumb(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles only while both sides would stay at least 256: a 2048x1536 image
        // stops at 4 (512x384), because 8 would give 256x192.
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * params carries sourcePath as its only element.
     */
    public interface ImageCallback {
        void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
    }
}
