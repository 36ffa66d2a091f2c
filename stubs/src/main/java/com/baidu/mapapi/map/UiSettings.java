/* Stand-in for Baidu Map's com.baidu.mapapi.map.UiSettings: keeps the gesture and compass switches. */
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean rotate = true, overlook = true, compass = true;

    public void setRotateGesturesEnabled(boolean enabled) {
        rotate = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlook = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }
}
