/* Stand-in for JsBridge's com.github.lzyzsd.jsbridge.BridgeWebView: keeps Java handlers and records calls to page handlers; no JavaScript runs. */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {
    /** A call to a page handler: name, data and the callback its reply would go to. */
    public static class Call {
        public final String handlerName, data;
        public final CallBackFunction callback;

        Call(String handlerName, String data, CallBackFunction callback) {
            this.handlerName = handlerName;
            this.data = data;
            this.callback = callback;
        }
    }

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    public final List<Call> calls = new ArrayList<>();

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        // Only recorded; JsBridge sends it to the page and passes the reply to callBack.
        calls.add(new Call(handlerName, data, callBack));
    }

    /** What the page's bridge would do: runs the Java handler registered under the name. */
    public void dispatch(String handlerName, String data, CallBackFunction callBack) {
        handlers.get(handlerName).handler(data, callBack);
    }
}
