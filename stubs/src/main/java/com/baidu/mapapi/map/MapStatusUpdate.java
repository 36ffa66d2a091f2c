/* Stand-in for Baidu Map's com.baidu.mapapi.map.MapStatusUpdate: a change of centre or zoom. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    private final LatLng target;
    private final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    // A null target (e.g. from a failed geocode) or NaN zoom leaves that part unchanged.
    MapStatus apply(MapStatus s) {
        return new MapStatus(target != null ? target : s.target, Float.isNaN(zoom) ? s.zoom : zoom);
    }
}
