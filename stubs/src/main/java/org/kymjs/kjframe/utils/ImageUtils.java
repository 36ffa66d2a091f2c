/* Stand-in for KJFrame's org.kymjs.kjframe.utils.ImageUtils: new image file names and scaled-down upload copies. */
package org.kymjs.kjframe.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class ImageUtils {
    /** Full path of a new, unused .jpg file in folder (created if missing). */
    public static String getRandomFileName(String folder) {
        new File(folder).mkdirs();
        return new File(folder, "IMG_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8) + ".jpg").getPath();
    }

    /** A JPEG copy of srcPath in the cache folder, scaled to fit maxW x maxH; the source is untouched. Returns null if it cannot be decoded. */
    public static File getSmallImageFile(Context context, String srcPath, int maxW, int maxH, boolean unused) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, o);
        int s = 1;
        while (o.outWidth / (s * 2) >= maxW && o.outHeight / (s * 2) >= maxH) s *= 2;
        o = new BitmapFactory.Options();
        o.inSampleSize = s;
        Bitmap b = BitmapFactory.decodeFile(srcPath, o);
        if (b == null) return null;
        float scale = Math.min(1f, Math.min((float) maxW / b.getWidth(), (float) maxH / b.getHeight()));
        if (scale < 1f) b = Bitmap.createScaledBitmap(b, Math.max(1, (int) (b.getWidth() * scale)), Math.max(1, (int) (b.getHeight() * scale)), true);
        File out = new File(getRandomFileName(new File(context.getCacheDir(), "kjimage").getPath()));
        try (OutputStream os = new FileOutputStream(out)) {
            b.compress(Bitmap.CompressFormat.JPEG, 80, os);
        } catch (IOException e) {
            return null;
        }
        return out;
    }
}
