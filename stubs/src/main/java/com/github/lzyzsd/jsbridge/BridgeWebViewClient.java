/* Stand-in for JsBridge's com.github.lzyzsd.jsbridge.BridgeWebViewClient: the WebViewClient bound to a bridge web view (no JavaScript is injected). */
package com.github.lzyzsd.jsbridge;

import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    protected final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }
}
