// Stand-in for Google Play services Places' AutocompletePredictionBufferResponse: the Places
// library is not served (no Google Play services app here). The predictions that
// GeoDataClient.getAutocompletePredictions found through Android's Geocoder, best first;
// release() empties it.
package com.google.android.gms.location.places;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AutocompletePredictionBufferResponse implements Iterable<AutocompletePrediction> {
    private final List<AutocompletePrediction> predictions;

    AutocompletePredictionBufferResponse(List<AutocompletePrediction> predictions) {
        this.predictions = new ArrayList<AutocompletePrediction>(predictions);
    }

    @Override
    public Iterator<AutocompletePrediction> iterator() {
        return predictions.iterator();
    }

    public void release() {
        predictions.clear();
    }
}
