/* Stand-in for KJFrame's org.kymjs.kjframe.utils.FileUtils: read and write whole files, save bitmaps, close streams. */
package org.kymjs.kjframe.utils;

import android.graphics.Bitmap;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {
    /** The whole file as UTF-8 text; throws UncheckedIOException if it cannot be read. */
    public static String readFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Creates folderPath and (over)writes fileName in it; a failed cache write is only logged. */
    public static void saveFileCache(byte[] data, String folderPath, String fileName) {
        File dir = new File(folderPath);
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(data);
        } catch (IOException e) {
            KJLoger.debug("saveFileCache failed: " + e);
        }
    }

    /** Writes bitmap to path (PNG for a .png path, else JPEG), creating parent folders. */
    public static boolean bitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null) return false;
        File f = new File(path);
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        boolean png = path.toLowerCase().endsWith(".png");
        try (OutputStream out = new FileOutputStream(f)) {
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    public static void closeIO(Closeable... closeables) {
        if (closeables == null) return;
        for (Closeable c : closeables) {
            try {
                if (c != null) c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
