package com.ah.woyi.ltyqx_aar.util;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

/**
 * UI side of a web page download: a progress dialog while it runs, then opens the file.
 */
public class Snippet {
    private final Context mContext;
    private ProgressDialog mDialog;

    public Snippet(Context context) {
        mContext = context;
    }

    public void showProgress() {
        // The dialog is indeterminate and not cancelable, so the user waits until dismissProgress.
        mDialog = ProgressDialog.show(mContext, null, "正在下载...", true, false);
    }

    public void dismissProgress() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Cleared even when the dialog isn't showing, so a second call does nothing.
        mDialog = null;
    }

    /**
     * Opens the downloaded file with an app that handles its type.
     */
    public void openFile(File file) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app handles the type, so the user is told where the file was saved instead.
            Toast.makeText(mContext, "已下载到 " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        }
    }
}
