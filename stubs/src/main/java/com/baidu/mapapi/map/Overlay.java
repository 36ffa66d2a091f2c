/* Stand-in for Baidu Map's com.baidu.mapapi.map.Overlay: something on the map, with its extra info. */
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
    final int zIndex;
    private Bundle extraInfo;

    Overlay(int zIndex) {
        this.zIndex = zIndex;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }
}
