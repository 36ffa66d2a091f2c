/* Stand-in for JsBridge's com.github.lzyzsd.jsbridge.CallBackFunction: receives a reply across the bridge. */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
