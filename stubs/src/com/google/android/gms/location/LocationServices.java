// Stand-in for Google Play services location's LocationServices: the fused location provider is in
// the Google Play services app, which no device here has. FusedLocationApi forwards to Android's
// LocationManager, GPS provider, through the client's context: requestLocationUpdates registers an
// android.location.LocationListener on the calling thread's looper (the main looper when it has
// none) that hands each fix on to the app's listener; removeLocationUpdates unregisters it;
// getLastLocation is the GPS provider's last known fix. A fix is handed on only while the client is
// connected (after disconnect() the registration is dropped at the next fix, as the fused provider
// drops a disconnected client's requests). Each listener has at most one request; a new request
// replaces the old. Location permission is the app's to hold, as with the real provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class LocationServices {
    public static final Api<Void> API = new Api<Void>("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new GpsForwarder();

    private LocationServices() {
    }

    private static final class GpsForwarder implements FusedLocationProviderApi {
        private final Map<LocationListener, Registration> registrations = new HashMap<LocationListener, Registration>();

        private static LocationManager locationManager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
            LocationManager manager = locationManager(client);
            Registration registration = new Registration(client, manager, listener);
            Registration old;
            synchronized (registrations) {
                old = registrations.put(listener, registration);
            }
            if (old != null) old.manager.removeUpdates(old);
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, request.smallestDisplacement,
                    registration, looper);
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            Registration old;
            synchronized (registrations) {
                old = registrations.remove(listener);
            }
            if (old != null) old.manager.removeUpdates(old);
        }

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
            return locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        /** One app listener's request, as registered with LocationManager. */
        private final class Registration implements android.location.LocationListener {
            final GoogleApiClient client;
            final LocationManager manager;
            final LocationListener listener;

            Registration(GoogleApiClient client, LocationManager manager, LocationListener listener) {
                this.client = client;
                this.manager = manager;
                this.listener = listener;
            }

            @Override
            public void onLocationChanged(Location location) {
                if (!client.isConnected()) {
                    synchronized (registrations) {
                        if (registrations.get(listener) == this) registrations.remove(listener);
                    }
                    manager.removeUpdates(this);
                    return;
                }
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }
    }
}
