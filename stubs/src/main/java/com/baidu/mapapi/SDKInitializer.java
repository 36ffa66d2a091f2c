/* Stand-in for Baidu Map's com.baidu.mapapi.SDKInitializer: nothing to initialize, the stand-ins need no key or engine. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
