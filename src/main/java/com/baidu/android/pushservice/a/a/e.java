/*
 * Loads bitmaps for uris through one lazily created shared instance that pairs a memoryCache with
 * a diskCache rooted in the external imagecache directory. Each uri accepted by g.a is keyed from
 * its string bytes. When every keyed uri is found in a cache, the listener gets the cached bitmaps
 * at once. Otherwise the missing uris go to a new a, started with an f callback.
 */
package com.baidu.android.pushservice.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class e {
    public static final String a = Environment
            .getExternalStorageDirectory().getPath()
            + "/baidu/pushservice/imagecache/";

    private static e instance;

    h memoryCache = new h(20);

    c diskCache = null;

    /**
     * 1280 * 1620 = 2,073,600; the same value goes to diskCache and to each a started for missing
     * uris.
     */
    private int maxCacheBytes = 1280 * 1620;

    private e() {
        diskCache = new c(a, 1, maxCacheBytes, memoryCache);
    }

    public static e a() {
        if (instance == null) {
            instance = new e();
        }

        return instance;
    }

    /**
     * get cached bitmaps by url
     * @return one entry per uri; null for an invalid or uncached uri
     */
    private Bitmap[] getCachedBitmaps(Uri... uris) {
        // Entry i matches uris[i]; memoryCache is checked first and diskCache only on a miss.
        Bitmap[] returnBitmaps = new Bitmap[uris.length];
        String key;
        for (int i = 0; i < returnBitmaps.length; i++) {
            if (!g.a(uris[i])) {
                returnBitmaps[i] = null;
                continue;
            } else {
                key = com.baidu.frontia.base.d.e.a(uris[i].toString().getBytes(), false);
            }

            if (!TextUtils.isEmpty(key)) {
                returnBitmaps[i] = memoryCache.a(key);

                if (null == returnBitmaps[i]) {
                    returnBitmaps[i] = diskCache.a(key);
                }
            }

        }

        return returnBitmaps;
    }

    public void a(Context context,
            com.baidu.android.pushservice.a.a.ImageLoadListener listener, Uri... uris) {

        // A null or empty uri array calls listener.a() with no arguments and starts nothing.
        if (uris == null || uris.length < 1) {
            listener.a();
            return;
        }

        List<Uri> mUris = new ArrayList<Uri>();
        String key;
        // Uris rejected by g.a or given an empty key are never queued, so one cached uri plus one
        // rejected uri gives the listener [bitmap, null].
        for (int i = 0; i < uris.length; i++) {
            if (g.a(uris[i])) {
                key = com.baidu.frontia.base.d.e.a(uris[i].toString().getBytes(), false);
            } else {
                continue;
            }

            if (!TextUtils.isEmpty(key)
                    && memoryCache.a(key) == null
                    && diskCache.a(key) == null) {
                mUris.add(uris[i]);
            }

        }

        //not in caches, try to download it
        if (!mUris.isEmpty()) {
            Uri[] downloadUris = new Uri[mUris.size()];
            mUris.toArray(downloadUris);
            // f receives the full uris array as well as the missing list, while a gets only the
            // missing uris.
            new a(maxCacheBytes, new f(this, mUris,
                    listener, uris), downloadUris).start();
        } else {
            //all found in caches
            listener.a(getCachedBitmaps(uris));
        }

    }

}
