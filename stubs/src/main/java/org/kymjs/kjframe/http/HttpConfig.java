/* Stand-in for KJFrame's org.kymjs.kjframe.http.HttpConfig: request settings (cache time in ms, 0 = off; KJHttp never caches). */
package org.kymjs.kjframe.http;

public class HttpConfig {
    public int cacheTime;
}
