package com.brimefen.portal.lty.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * In-app web page for "key_url": finance, how-to-trade and advert pages.
 */
public class QueFinanceActivity extends Activity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        // Scripts run on whatever page key_url names.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page instead of an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        mWebView.loadUrl(getIntent().getStringExtra("key_url"));
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the activity only when no history is left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the activity still exists.
        mWebView.destroy();
        super.onDestroy();
    }
}
