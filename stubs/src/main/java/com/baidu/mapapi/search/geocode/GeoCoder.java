/* Stand-in for Baidu Map's com.baidu.mapapi.search.geocode.GeoCoder: hands on to android.location.Geocoder; results arrive on the main looper. */
package com.baidu.mapapi.search.geocode;

import android.app.ActivityThread;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoCoder {
    private static Geocoder geocoder;
    private static Context geocoderContext;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    /** The one android Geocoder the stand-ins ask (also LocationClient's), made on the application (Baidu's GeoCoder
        takes no Context); tests drive it through its shadow. */
    public static synchronized Geocoder androidGeocoder() {
        Context app = ActivityThread.currentApplication();
        if (geocoder == null || geocoderContext != app) {
            geocoder = new Geocoder(app, Locale.CHINA);
            geocoderContext = app;
        }
        return geocoder;
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener l) {
        listener = l;
    }

    public boolean geocode(GeoCodeOption o) {
        if (destroyed) return false;
        String city = o.city == null ? "" : o.city, addr = o.address == null ? "" : o.address;
        // The city goes into the query text, put in front of the address unless the address
        // already contains it, whereas Baidu's geocoder takes the city as a separate search scope.
        androidGeocoder().getFromLocationName(addr.contains(city) ? addr : city + addr, 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> found) {
                GeoCodeResult r = new GeoCodeResult();
                if (found.isEmpty() || !found.get(0).hasLatitude()) r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                else r.location = new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude());
                deliver(r, null);
            }

            @Override
            public void onError(String message) {
                GeoCodeResult r = new GeoCodeResult();
                r.error = SearchResult.ERRORNO.NETWORK_ERROR;
                deliver(r, null);
            }
        });
        return true;
    }

    /** The first address found gives the address and district; every address found is listed as a nearby place. */
    public boolean reverseGeoCode(ReverseGeoCodeOption o) {
        if (destroyed) return false;
        final LatLng at = o.location;
        if (at == null) {
            deliver(null, reverse(null, new ArrayList<>(), SearchResult.ERRORNO.RESULT_NOT_FOUND));
            return true;
        }
        androidGeocoder().getFromLocation(at.latitude, at.longitude, 10, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> found) {
                deliver(null, reverse(at, found, found.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR));
            }

            @Override
            public void onError(String message) {
                deliver(null, reverse(at, new ArrayList<>(), SearchResult.ERRORNO.NETWORK_ERROR));
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private static ReverseGeoCodeResult reverse(LatLng at, List<Address> found, SearchResult.ERRORNO error) {
        List<PoiInfo> pois = new ArrayList<>();
        for (Address a : found) {
            PoiInfo p = new PoiInfo();
            p.address = line(a);
            p.name = a.getFeatureName() != null ? a.getFeatureName() : p.address;
            p.location = a.hasLatitude() && a.hasLongitude() ? new LatLng(a.getLatitude(), a.getLongitude()) : at;
            pois.add(p);
        }
        Address first = found.isEmpty() ? null : found.get(0);
        ReverseGeoCodeResult r = new ReverseGeoCodeResult(first == null ? null : line(first), at, first == null ? null : first.getSubLocality(), pois);
        r.error = error;
        return r;
    }

    private static String line(Address a) {
        return a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : a.getFeatureName();
    }

    // Posted even when Geocoder answers at once, so a listener set right after the request still gets it.
    private void deliver(GeoCodeResult forward, ReverseGeoCodeResult backward) {
        main.post(() -> {
            OnGetGeoCoderResultListener l = listener;
            if (l == null || destroyed) return;
            if (forward != null) l.onGetGeoCodeResult(forward);
            else l.onGetReverseGeoCodeResult(backward);
        });
    }
}
