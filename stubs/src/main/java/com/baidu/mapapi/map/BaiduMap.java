/* Stand-in for Baidu Map's com.baidu.mapapi.map.BaiduMap: keeps overlays, status, info window and listeners, and fires them as the map would. */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<>();
    // Baidu's default centre (Tiananmen) until the app moves the map.
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private InfoWindow infoWindow;
    private boolean destroyed;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapStatusChangeListener statusListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay o = options.build();
        overlays.add(o);
        return o;
    }

    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    public void clear() {
        overlays.clear();
        hideInfoWindow();
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.apply(status);
        final MapStatus s = status;
        // One start/change/finish round per update, after the caller's current task (as the map animates).
        main.post(() -> {
            OnMapStatusChangeListener l = statusListener;
            if (l == null || destroyed) return;
            l.onMapStatusChangeStart(s);
            l.onMapStatusChange(s);
            l.onMapStatusChangeFinish(s);
        });
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void showInfoWindow(InfoWindow w) {
        hideInfoWindow();
        infoWindow = w;
        view.addView(w.view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void hideInfoWindow() {
        if (infoWindow != null) view.removeView(infoWindow.view);
        infoWindow = null;
    }

    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    /**
     * The flag is ignored in this stub, whereas the real BaiduMap turns its my-location layer on
     * or off.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener l) {
        markerClickListener = l;
    }

    public void setOnMapClickListener(OnMapClickListener l) {
        mapClickListener = l;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
        statusListener = l;
    }

    /** The map counts as loaded at once: the callback fires once, posted to the main looper. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback cb) {
        main.post(() -> {
            if (cb != null && !destroyed) cb.onMapLoaded();
        });
    }

    /** What a tap on a marker does: hands it to the marker click listener. */
    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** What a tap on empty map does. */
    public void performMapClick(LatLng point) {
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    void destroy() {
        destroyed = true;
        overlays.clear();
    }
}
