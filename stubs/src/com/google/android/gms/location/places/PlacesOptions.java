// Stand-in for Google Play services Places' PlacesOptions: the Places library is not served and
// talks to the Google Play services app, which no device here has. Only the type of the second
// argument of Places.getGeoDataClient (the app passes null); it holds nothing.
package com.google.android.gms.location.places;

public final class PlacesOptions {
    private PlacesOptions() {
    }
}
