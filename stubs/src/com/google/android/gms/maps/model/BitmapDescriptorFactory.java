// Stand-in for Google Play services maps' BitmapDescriptorFactory: no map renderer here; a marker
// icon is recorded by its drawable resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
