// Stand-in for Google Play services Places' PlaceBufferResponse: the Places library is not served
// (no Google Play services app here). The places answered by GeoDataClient.getPlaceById, one per
// id asked for, in order; release() empties it.
package com.google.android.gms.location.places;

import java.util.ArrayList;
import java.util.List;

public final class PlaceBufferResponse {
    private final List<Place> places;

    PlaceBufferResponse(List<Place> places) {
        this.places = new ArrayList<Place>(places);
    }

    public Place get(int index) {
        return places.get(index);
    }

    public void release() {
        places.clear();
    }
}
