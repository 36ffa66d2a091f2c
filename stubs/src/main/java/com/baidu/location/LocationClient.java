/* Stand-in for Baidu Location's com.baidu.location.LocationClient: hands on to LocationManager (and Geocoder for addresses); fixes arrive on the main looper. */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.search.geocode.GeoCoder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// A listener may call stop() inside its callback; without a scan span of 1000 ms or more, one fix per start().
public class LocationClient {
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final LocationListener updates = this::onFix;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener l) {
        listeners.add(l);
    }

    public void setLocOption(LocationClientOption o) {
        option = o;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) return;
        started = true;
        // Of the options, only scanSpan and openGps shape the requests; location mode, priority
        // and coordinate type, which Baidu's client acts on, change nothing here.
        long span = option.scanSpan >= 1000 ? option.scanSpan : 0;
        for (String p : manager.getProviders(true)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(p) || (!option.openGps && LocationManager.GPS_PROVIDER.equals(p))) continue;
            try {
                manager.requestLocationUpdates(p, span, 0f, updates, Looper.getMainLooper());
            } catch (SecurityException e) {
                Log.w("LocationClient", "no location permission: " + e.getMessage());
            }
        }
    }

    public void stop() {
        started = false;
        manager.removeUpdates(updates);
    }

    private void onFix(Location fix) {
        if (!started) return;
        if (option.scanSpan < 1000) manager.removeUpdates(updates);
        final BDLocation loc = new BDLocation(fix);
        if (!option.needAddress && !"all".equals(option.addrType)) {
            deliver(loc);
            return;
        }
        GeoCoder.androidGeocoder().getFromLocation(fix.getLatitude(), fix.getLongitude(), 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> found) {
                if (!found.isEmpty()) loc.setAddress(found.get(0));
                main.post(() -> deliver(loc));
            }

            @Override
            public void onError(String message) {
                Log.w("LocationClient", "no address: " + message);
                main.post(() -> deliver(loc));
            }
        });
    }

    private void deliver(BDLocation loc) {
        for (BDLocationListener l : listeners) {
            if (started) l.onReceiveLocation(loc);
        }
    }
}
