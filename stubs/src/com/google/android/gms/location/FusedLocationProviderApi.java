// Stand-in for Google Play services location's FusedLocationProviderApi: the fused provider is in
// the Google Play services app, which no device here has. LocationServices.FusedLocationApi hands
// these calls on to Android's LocationManager (GPS provider).
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    void removeLocationUpdates(GoogleApiClient client, LocationListener listener);

    Location getLastLocation(GoogleApiClient client);
}
