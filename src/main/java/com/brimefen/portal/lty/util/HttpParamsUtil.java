/*
 * Builds request parameter sets that always start with the common fields: key, version, device id,
 * OS type, OS version and terminal type. Callers add their own fields through Builder and take the
 * result with create.
 */
package com.brimefen.portal.lty.util;

import android.text.TextUtils;

import com.brimefen.portal.lty.AppContext;

import java.io.File;

import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * 网络参数
 */

public class HttpParamsUtil {
    /**
     * Device id and SDK version are looked up on first use and cached here. The lookup repeats for
     * as long as the cached value is empty.
     */
    private static String sdkVersion;
    private static String deviceId;

    private static void setSameParams(HttpParams params) {
        params.put("key", "mkey");

        params.put("version", "1.0.0");

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = SystemTool.getPhoneIMEI(AppContext.getAppContext());
        }
        params.put("device_id", deviceId);
        params.put("os_type", "Android");

        if (TextUtils.isEmpty(sdkVersion)) {
            sdkVersion = SystemTool.getSDKVersion() + "";
        }
        params.put("os_version", sdkVersion);

        params.put("terminal_type", "Phone");
    }

    public static class Builder {
        HttpParams params = new HttpParams();

        public Builder() {
            setSameParams(params);
        }

        /**
         * Null values are skipped. Byte arrays, Integers, Strings and Files go to the matching
         * HttpParams overload, and anything else becomes its toString, so a Boolean true is sent
         * as "true".
         */
        public Builder put(String k, Object v) {
            if (v != null) {
                if (v instanceof byte[]) {
                    params.put(k, (byte[]) v);
                } else if (v instanceof Integer) {
                    params.put(k, (int) v);
                } else if (v instanceof String) {
                    params.put(k, (String) v);
                } else if (v instanceof File) {
                    params.put(k, (File) v);
                } else {
                    params.put(k, v.toString());
                }
            }
            return this;
        }

        /**
         * Returns the builder's own instance, so a put after create still changes it.
         */
        public HttpParams create() {
            return params;
        }
    }

}
