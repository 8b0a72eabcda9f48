// Stand-in for Google Play services location's LocationListener: the fused location provider lives
// in the Google Play services app, which no device here has. Receives the fixes that the stand-in
// FusedLocationApi hands on from Android's LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
