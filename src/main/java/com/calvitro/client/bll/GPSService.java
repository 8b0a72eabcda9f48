/*
 * Runs as a started, unbound service that keeps the device position in the shared MyApplication
 * object. onCreate builds a Google Play services client for the location API, with this class as
 * both its connection and failure listener. onStartCommand connects that client and onDestroy
 * disconnects it. Once connected, onConnected asks the fused provider for high-accuracy updates
 * and seeds the position from the cached last fix, and after that onLocationChanged pushes each
 * new fix. Coordinates are stored as decimal strings through MyApplication's setters, and each
 * callback catches its own exceptions and reports them to Firebase crash reporting, ErrorLog and
 * the stack trace.
 */
package com.calvitro.client.bll;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.calvitro.client.ErrorLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.crash.FirebaseCrash;

public class GPSService extends Service implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Prefix of the "GPSService|method" tags used in the error reports below.
     */
    String className = "GPSService";
    /**
     * Built in onConnected and passed to requestLocationUpdates, so it is null until the client
     * first connects.
     */
    private LocationRequest mLocationRequest;
    Location mLastLocation;
    /**
     * Latest coordinates as text, held here only until they are handed to MyApplication.
     */
    String lat;
    String lon;
    String Latitude;
    String Longitude;
    private GoogleApiClient mGoogleApiClient;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no component can bind, so the service is driven only by start
        // commands.
        return null;
    }

    @Override
    public void onCreate() {
        try {
            // Registers this instance for both connection outcomes, so onConnected or
            // onConnectionFailed runs after connect is called in onStartCommand.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        } catch (Exception ex) {
            String log = className + "|onCreate" + " " + ex.toString();
            FirebaseCrash.log(log);
            FirebaseCrash.report(ex);

            ErrorLog.errorLog(className + "|onCreate", " ", ex.toString());
            ex.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Connects on each start command; the location request itself is made later, in
            // onConnected.
            mGoogleApiClient.connect();
        } catch (Exception ex) {
            String log = className + "|onStartCommand" + intent.toString() + "|" + String.valueOf(flags) + "|" + String.valueOf(startId) + ex.toString();
            FirebaseCrash.log(log);
            FirebaseCrash.report(ex);

            ErrorLog.errorLog(className + "|onStartCommand", intent.toString() + "|" + String.valueOf(flags) + "|" + String.valueOf(startId), ex.toString());
            ex.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // then runs again and reconnects the client.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            mGoogleApiClient.disconnect();
        } catch (Exception ex) {
            String log = className + "|onDestroy" + " " + ex.toString();
            FirebaseCrash.log(log);
            FirebaseCrash.report(ex);

            ErrorLog.errorLog(className + "|onDestroy", " ", ex.toString());
            ex.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        try {
            // String.valueOf on the double gives plain decimal text, e.g. 48.8566 becomes
            // "48.8566".
            lat = String.valueOf(location.getLatitude());
            lon = String.valueOf(location.getLongitude());
            ((MyApplication) this.getApplication()).setCurrent_Lat(lat);
            ((MyApplication) this.getApplication()).setCurrent_Lon(lon);
        } catch (Exception ex) {
            String log = className + "|onLocationChanged" + location.toString() + ex.toString();
            FirebaseCrash.log(log);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(className + "|onLocationChanged", location.toString(), ex.toString());
            ex.printStackTrace();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        try {
            //Location Service
            mLocationRequest = LocationRequest.create();
            // Asks for a fix at most once per 1000 ms and only after the device moves at least 1
            // metre, so updates pause while it stays within 1 metre.
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(1000); // Update location every second
            mLocationRequest.setFastestInterval(1000);
            mLocationRequest.setSmallestDisplacement(1);

            // Either fine or coarse permission is enough; if neither is granted, nothing is
            // requested and the stored position stays unchanged.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // From here on, the fused provider calls onLocationChanged on this service with
                // each new fix.
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

                // The cached last fix is null when the device has none yet. Otherwise it is handed
                // to MyApplication, as onLocationChanged does with each new fix.
                mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (mLastLocation != null) {
                    lat = String.valueOf(mLastLocation.getLatitude());
                    lon = String.valueOf(mLastLocation.getLongitude());
                    ((MyApplication) this.getApplication()).setCurrent_Lat(lat);
                    ((MyApplication) this.getApplication()).setCurrent_Lon(lon);
                }
            }
        } catch (Exception ex) {
            String log = className + "|onConnected" + String.valueOf(bundle) + ex.toString();
            FirebaseCrash.log(log);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(className + "|onConnected", String.valueOf(bundle), ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Suspension is ignored; nothing here reconnects the client or clears the stored position.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        try {
            // Replaces the client with a newly built one that has the same listeners and API; it
            // is not connected here, so the next onStartCommand connects this new instance.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        } catch (Exception ex) {
            String log = className + "|onConnectionFailed" + connectionResult.toString() + ex.toString();
            FirebaseCrash.log(log);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(className + "|onConnectionFailed", connectionResult.toString(), ex.toString());
            ex.printStackTrace();
        }
    }
}
