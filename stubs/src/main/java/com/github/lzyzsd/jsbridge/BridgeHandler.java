/* Stand-in for JsBridge's com.github.lzyzsd.jsbridge.BridgeHandler: Java side of a named bridge call. */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
