package com.calvitro.client;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder, as the runs set it up (robolectric.properties names it): it knows the
 * places in {@link #places}, answers a name with the places whose address holds it, and a point
 * with the places nearest to it.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    public static final List<Address> places = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>(places);
        found.sort((a, b) -> Double.compare(distance(a, latitude, longitude), distance(b, latitude, longitude)));
        return found.subList(0, Math.min(maxResults, found.size()));
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address a : places) {
            if (found.size() < maxResults && a.getAddressLine(0).toLowerCase(Locale.ROOT).contains(locationName.toLowerCase(Locale.ROOT))) {
                found.add(a);
            }
        }
        return found;
    }

    private static double distance(Address a, double latitude, double longitude) {
        return Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude);
    }

    /** Adds a place the geocoder knows: its name, its locality, and its point. */
    public static Address place(String name, String locality, double latitude, double longitude) {
        Address a = new Address(Locale.US);
        a.setFeatureName(name);
        a.setAddressLine(0, name);
        a.setAddressLine(1, locality);
        a.setLocality(locality);
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        places.add(a);
        return a;
    }
}
