// Stand-in for Google Play services maps' CameraPosition: no map renderer here; the point the
// camera looks at and its zoom level, as kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
