// Stand-in for Google Play services maps' GoogleMap: there is no map renderer here (the maps
// library draws through the Google Play services app, which no device here has). It keeps what a
// map shows: its markers and its camera.
//
// Reading it back (the stand-in's own, not in the maps API): the public field `markers` lists the
// MarkerOptions of the markers on the map, in the order added (clear() empties it); the camera is
// getCameraPosition().target / .zoom. A test gets the map from the screen's SupportMapFragment with
// getMapAsync (the same GoogleMap every time) after idling the main looper.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    /** Called when the camera has stopped moving. */
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final List<MarkerOptions> markerList = new ArrayList<MarkerOptions>();
    /** The stand-in's own: the markers on the map, oldest first (read-only view). */
    public final List<MarkerOptions> markers = Collections.unmodifiableList(markerList);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private OnCameraIdleListener cameraIdleListener;
    private boolean myLocationEnabled;
    private boolean buildingsEnabled = true;

    GoogleMap() {
    }

    /**
     * Moves the camera at once (no animation here) and then, on the main thread, tells the
     * camera-idle listener, as a map does when it settles.
     */
    public void animateCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target, update.zoom != null ? update.zoom : camera.zoom);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnCameraIdleListener listener = cameraIdleListener;
                if (listener != null) listener.onCameraIdle();
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void addMarker(MarkerOptions options) {
        markerList.add(options);
    }

    /** Removes every marker. */
    public void clear() {
        markerList.clear();
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    @Override
    public String toString() {
        return "GoogleMap{camera=" + camera + ", markers=" + markerList.size()
                + ", myLocation=" + myLocationEnabled + ", buildings=" + buildingsEnabled + "}";
    }
}
