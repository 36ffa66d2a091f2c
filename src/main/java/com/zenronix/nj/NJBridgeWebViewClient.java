package com.zenronix.nj;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

/**
 * The bridge's WebViewClient for NJActivity pages; hosts subclass it to watch page loads.
 */
public class NJBridgeWebViewClient extends BridgeWebViewClient {

    /**
     * Binds this client to the one bridge view it serves.
     */
    public NJBridgeWebViewClient(BridgeWebView webView) {
        super(webView);
    }
}
