/*
 * Runs a one-shot file download. onPreExecute shows the Snippet's progress dialog. doInBackground
 * streams the url in params[0] into the public Downloads folder, under a name taken from the url.
 * onPostExecute closes the dialog and then either opens the file through the Snippet or shows a
 * failure toast. A null File is the only failure signal passed from the background step to the UI
 * step.
 */
package com.ah.woyi.ltyqx_aar.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Downloads a url (params[0]) into the public Download folder, then hands the file to the Snippet.
 */
public class DownloaderTask extends AsyncTask<String, Void, File> {
    private final Context mContext;
    private final Snippet mSnippet;

    public DownloaderTask(Context context, Snippet snippet) {
        mContext = context;
        mSnippet = snippet;
    }

    /**
     * Builds a local name from the url's last segment. For a url ending in /x/report%20v1.pdf?id=3
     * the query is cut and decoding gives "report v1.pdf". A separator that only appears after
     * decoding is cut again, so "a%2F..%2Fb.pdf" ends as "b.pdf".
     */
    private static String fileName(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        // If decoding fails, the undecoded segment is kept as the name.
        try {
            name = URLDecoder.decode(name, "UTF-8");
        } catch (Exception ignored) {
        }
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        // Empty, "." and ".." would name the folder itself or its parent, so they fall back to
        // "download".
        return name.length() == 0 || name.equals(".") || name.equals("..") ? "download" : name;
    }

    @Override
    protected void onPreExecute() {
        mSnippet.showProgress();
    }

    @Override
    protected File doInBackground(String... params) {
        String url = params[0];
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(dir, fileName(url));
        HttpURLConnection conn = null;
        try {
            dir.mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            // A non-200 answer returns before any file is created, and onPostExecute then shows
            // the failure toast.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure removes the partly written file, so no truncated download is left under
            // the real name.
            file.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(File file) {
        mSnippet.dismissProgress();
        if (file == null) {
            Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
        } else {
            mSnippet.openFile(file);
        }
    }
}
