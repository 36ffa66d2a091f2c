/* Stand-in for KJFrame's org.kymjs.kjframe.KJBitmap: loads images on worker threads through a memory + disk cache and sets them on the main thread. */
package org.kymjs.kjframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.CipherUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;

public class KJBitmap {
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) { return value.getByteCount(); }
    };
    /** The url each view should show now (main thread only): a late result for an older url is dropped. */
    private static final Map<ImageView, String> WANTED = new WeakHashMap<>();
    private static volatile File diskDir;
    private static final KJBitmap DEFAULT = new KJBitmap();

    /** Shows the memory- or disk-cached image of url, else defaultResId; never downloads. */
    public void displayCacheOrDefult(ImageView view, String url, int defaultResId) {
        WANTED.remove(view);
        String key = String.valueOf(url);
        Bitmap b = MEMORY.get(key);
        if (b == null) {
            File f = diskFile(view.getContext(), key);
            if (f.exists() && (b = decode(f, 0, 0)) != null) MEMORY.put(key, b);
        }
        if (b != null) view.setImageBitmap(b);
        else view.setImageResource(defaultResId);
    }

    /** Downloads url to savePath, then onSuccess(byte[] file content) or onFailure, then onFinish, on the main thread. */
    public void saveImage(Context context, final String url, final String savePath, boolean unused, final HttpCallBack cb) {
        cb.onPreStart();
        KJHttp.POOL.execute(() -> {
            try {
                KJHttp.fetch(url, new File(savePath), null, null);
                final byte[] data;
                try (InputStream in = new FileInputStream(savePath)) { data = KJHttp.readAll(in); }
                KJHttp.MAIN.post(() -> {
                    cb.onSuccess(data);
                    cb.onFinish();
                });
            } catch (Exception e) {
                KJHttp.fail(cb, e);
            }
        });
    }

    public void removeCache(String url) {
        MEMORY.remove(String.valueOf(url));
        if (diskDir != null) new File(diskDir, CipherUtils.md5(String.valueOf(url))).delete();
    }

    void load(final ImageView view, final String url, final int loadRes, final int errorRes, final int w, final int h) {
        if (view == null) return;
        final String key = String.valueOf(url);
        Bitmap cached = MEMORY.get(key);
        if (cached != null) {
            WANTED.remove(view);
            view.setImageBitmap(cached);
            return;
        }
        WANTED.put(view, key);
        if (loadRes != 0) view.setImageResource(loadRes);
        final File file = diskFile(view.getContext(), key);
        KJHttp.POOL.execute(() -> {
            Bitmap b = null;
            try {
                if (!file.exists()) KJHttp.fetch(url, file, null, null);
                b = decode(file, w, h);
                if (b == null) file.delete();
                else MEMORY.put(key, b);
            } catch (Exception ignored) {
                // shown as the error image below
            }
            final Bitmap result = b;
            KJHttp.MAIN.post(() -> {
                if (!key.equals(WANTED.get(view))) return;
                WANTED.remove(view);
                if (result != null) view.setImageBitmap(result);
                else if (errorRes != 0) view.setImageResource(errorRes);
            });
        });
    }

    private static File diskFile(Context context, String url) {
        if (diskDir == null) diskDir = new File(context.getApplicationContext().getCacheDir(), "kjbitmap");
        return new File(diskDir, CipherUtils.md5(String.valueOf(url)));
    }

    /**
     * Decodes file, subsampled to about w x h when both are given; null when unreadable, as decodeFile gives.
     * Read as bytes: decodeFile's own close reflects into java.io, which Robolectric's native graphics may not reach.
     */
    private static Bitmap decode(File file, int w, int h) {
        byte[] data;
        try (InputStream in = new FileInputStream(file)) {
            data = KJHttp.readAll(in);
        } catch (java.io.IOException e) {
            return null;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        if (w > 0 && h > 0) {
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, o);
            int s = 1;
            while (o.outWidth / (s * 2) >= w && o.outHeight / (s * 2) >= h) s *= 2;
            o = new BitmapFactory.Options();
            o.inSampleSize = s;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, o);
    }

    /** Fluent request; display() takes the settings as they are at call time, so one Builder can serve many rows. */
    public static class Builder {
        private ImageView view;
        private String url;
        private int loadRes, errorRes, width, height;

        public Builder view(ImageView view) {
            this.view = view;
            return this;
        }

        public Builder imageUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder loadBitmapRes(int resId) {
            this.loadRes = resId;
            return this;
        }

        public Builder errorBitmapRes(int resId) {
            this.errorRes = resId;
            return this;
        }

        public Builder size(int w, int h) {
            this.width = w;
            this.height = h;
            return this;
        }

        public void display(KJBitmap kjBitmap) {
            (kjBitmap == null ? DEFAULT : kjBitmap).load(view, url, loadRes, errorRes, width, height);
        }

        public void display() {
            display(DEFAULT);
        }
    }
}
