/* Stand-in for KJFrame's org.kymjs.kjframe.http.HttpParams: ordered key/value parts (duplicates kept); File or byte[] parts make the post multipart. */
package org.kymjs.kjframe.http;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpParams {
    private final List<Map.Entry<String, Object>> parts = new ArrayList<>();

    public void put(String key, String value) { parts.add(new SimpleEntry<>(key, value == null ? "" : value)); }

    public void put(String key, int value) { put(key, String.valueOf(value)); }

    public void put(String key, File file) { parts.add(new SimpleEntry<>(key, file)); }

    public void put(String key, byte[] data) { parts.add(new SimpleEntry<>(key, data)); }

    public List<Map.Entry<String, Object>> getParts() { return parts; }

    public boolean isMultipart() {
        for (Map.Entry<String, Object> e : parts) if (!(e.getValue() instanceof String)) return true;
        return false;
    }

    /** The string parts as a url-encoded form, in insertion order; files show their path. */
    public StringBuilder getUrlParams() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : parts) {
            Object v = e.getValue();
            String s = v instanceof byte[] ? "[" + ((byte[]) v).length + " bytes]" : String.valueOf(v);
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(s, StandardCharsets.UTF_8));
        }
        return sb;
    }
}
