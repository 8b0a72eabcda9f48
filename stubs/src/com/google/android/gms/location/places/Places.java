// Stand-in for Google Play services Places' Places: the Places library is not served and talks to
// the Google Play services app, which no device here has. Gives a GeoDataClient that answers from
// Android's Geocoder.
package com.google.android.gms.location.places;

import android.content.Context;

public final class Places {
    private Places() {
    }

    /** The options are not used (the app passes null). */
    public static GeoDataClient getGeoDataClient(Context context, PlacesOptions options) {
        return new GeoDataClient(context);
    }
}
