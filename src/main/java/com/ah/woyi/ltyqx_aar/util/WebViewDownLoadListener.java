/*
 * Handles WebView download requests. When external storage is mounted it runs a new DownloaderTask
 * on the url with the given context and Snippet. Otherwise it shows a long, centered toast saying
 * an SD card is needed, and nothing is downloaded.
 */
package com.ah.woyi.ltyqx_aar.util;

import android.content.Context;
import android.os.Environment;
import android.view.Gravity;
import android.webkit.DownloadListener;
import android.widget.Toast;

public class WebViewDownLoadListener implements DownloadListener {
	private Context mContext;
	private Snippet snip;

	public WebViewDownLoadListener(Context context, Snippet snip) {
		mContext = context;
		this.snip = snip;
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			DownloaderTask task = new DownloaderTask(mContext, snip);
			task.execute(url);
		} else {
			Toast t = Toast.makeText(mContext, "需要SD卡。",
					Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}

	}

}
