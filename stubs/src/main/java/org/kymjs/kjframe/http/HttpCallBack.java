/* Stand-in for KJFrame's org.kymjs.kjframe.http.HttpCallBack: callbacks with no-op defaults; onSuccess(headers, body) -> onSuccess(body) -> onSuccess(String). */
package org.kymjs.kjframe.http;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public abstract class HttpCallBack {
    public void onPreStart() {}

    public void onSuccess(Map<String, String> headers, byte[] t) { onSuccess(t); }

    public void onSuccess(byte[] t) { onSuccess(t == null ? null : new String(t, StandardCharsets.UTF_8)); }

    public void onSuccess(String t) {}

    public void onFailure(int errorNo, String strMsg) {}

    public void onLoading(long total, long current) {}

    public void onFinish() {}
}
