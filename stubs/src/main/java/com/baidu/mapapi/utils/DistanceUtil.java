/* Stand-in for Baidu Map's com.baidu.mapapi.utils.DistanceUtil: hands on to android.location.Location.distanceBetween. */
package com.baidu.mapapi.utils;

import android.location.Location;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {
    /** Distance in metres. */
    public static double getDistance(LatLng a, LatLng b) {
        float[] r = new float[1];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, r);
        return r[0];
    }
}
