// Stand-in for Google Play services Places' AutocompleteFilter: the Places library is not served
// (no Google Play services app here). Only a type here: a filter passed to
// GeoDataClient.getAutocompletePredictions is not applied (the app passes null).
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    private AutocompleteFilter() {
    }
}
