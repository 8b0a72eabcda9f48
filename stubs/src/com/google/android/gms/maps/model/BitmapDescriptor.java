// Stand-in for Google Play services maps' BitmapDescriptor: nothing is drawn here; it names the
// drawable resource a marker shows. Two descriptors of the same resource are equal, so a test can
// compare a marker's icon with BitmapDescriptorFactory.fromResource(R.drawable.x).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapDescriptor && ((BitmapDescriptor) o).resourceId == resourceId;
    }

    @Override
    public int hashCode() {
        return resourceId;
    }
}
