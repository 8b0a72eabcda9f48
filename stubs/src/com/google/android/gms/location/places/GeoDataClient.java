// Stand-in for Google Play services Places' GeoDataClient: the Places library is not served and
// talks to the Google Play services app, which no device here has. Answers from Android's Geocoder
// (getFromLocationName) on a background thread; the tasks complete there and, as real Tasks do,
// run their listeners on the main thread.
//
// Place ids made here carry the place itself: "<latitude>;<longitude>;<name>;<address>", name and
// address Uri-encoded. getPlaceById reads such an id back; any other id is looked up as a location
// name through the Geocoder (first result). A lookup that finds nothing, or a Geocoder that fails
// (IOException, as without a network), fails the task with an ApiException.
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GeoDataClient {
    private static final int MAX_PREDICTIONS = 5;

    private final Context context;

    GeoDataClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Geocoder results for the query, those inside the bounds (when given) first; the filter is not
     * applied. A blank query gives no predictions.
     */
    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(
            final String query, final LatLngBounds bounds, AutocompleteFilter filter) {
        final TaskCompletionSource<AutocompletePredictionBufferResponse> source =
                new TaskCompletionSource<AutocompletePredictionBufferResponse>();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<AutocompletePrediction> inside = new ArrayList<AutocompletePrediction>();
                    List<AutocompletePrediction> outside = new ArrayList<AutocompletePrediction>();
                    if (query != null && !query.trim().isEmpty()) {
                        for (Address address : geocoder().getFromLocationName(query, MAX_PREDICTIONS)) {
                            if (!address.hasLatitude() || !address.hasLongitude()) continue;
                            String name = nameOf(address, query);
                            String line = addressOf(address);
                            String secondary = line.equals(name) ? "" : line;
                            AutocompletePrediction prediction = new AutocompletePrediction(
                                    placeId(address.getLatitude(), address.getLongitude(), name, line),
                                    name, secondary, query);
                            (within(bounds, address) ? inside : outside).add(prediction);
                        }
                    }
                    inside.addAll(outside);
                    source.setResult(new AutocompletePredictionBufferResponse(inside));
                } catch (IOException e) {
                    source.setException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, e.toString())));
                } catch (RuntimeException e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    /** The places of the given ids, in order (see the header for the ids). */
    public Task<PlaceBufferResponse> getPlaceById(final String... placeIds) {
        final TaskCompletionSource<PlaceBufferResponse> source = new TaskCompletionSource<PlaceBufferResponse>();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Place> places = new ArrayList<Place>();
                    for (String id : placeIds) {
                        Place place = decode(id);
                        if (place == null) place = lookUp(id);
                        if (place == null) {
                            source.setException(new ApiException(new Status(CommonStatusCodes.ERROR,
                                    "NOT_FOUND: no place for id " + id)));
                            return;
                        }
                        places.add(place);
                    }
                    source.setResult(new PlaceBufferResponse(places));
                } catch (IOException e) {
                    source.setException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, e.toString())));
                } catch (RuntimeException e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    private Geocoder geocoder() {
        return new Geocoder(context, Locale.getDefault());
    }

    private Place lookUp(String locationName) throws IOException {
        if (locationName == null || locationName.trim().isEmpty()) return null;
        for (Address address : geocoder().getFromLocationName(locationName, 1)) {
            if (address.hasLatitude() && address.hasLongitude()) {
                return new Place(nameOf(address, locationName), addressOf(address),
                        new LatLng(address.getLatitude(), address.getLongitude()));
            }
        }
        return null;
    }

    private static String placeId(double lat, double lon, String name, String address) {
        return lat + ";" + lon + ";" + Uri.encode(name) + ";" + Uri.encode(address);
    }

    /** The place an id made by placeId carries, or null for any other id. */
    private static Place decode(String id) {
        if (id == null) return null;
        String[] parts = id.split(";", -1);
        if (parts.length != 4) return null;
        try {
            LatLng latLng = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
            return new Place(Uri.decode(parts[2]), Uri.decode(parts[3]), latLng);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean within(LatLngBounds bounds, Address address) {
        return bounds != null
                && address.getLatitude() >= bounds.southwest.latitude
                && address.getLatitude() <= bounds.northeast.latitude
                && address.getLongitude() >= bounds.southwest.longitude
                && address.getLongitude() <= bounds.northeast.longitude;
    }

    /** The feature name, else the first address line, else what was asked for. */
    private static String nameOf(Address address, String asked) {
        if (address.getFeatureName() != null && !address.getFeatureName().isEmpty()) return address.getFeatureName();
        if (address.getMaxAddressLineIndex() >= 0 && address.getAddressLine(0) != null) return address.getAddressLine(0);
        return asked.trim();
    }

    /** The address lines joined, else locality, admin area and country. */
    private static String addressOf(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            append(text, address.getAddressLine(i));
        }
        if (text.length() == 0) {
            append(text, address.getLocality());
            append(text, address.getAdminArea());
            append(text, address.getCountryName());
        }
        return text.toString();
    }

    private static void append(StringBuilder text, String part) {
        if (part == null || part.isEmpty()) return;
        if (text.length() > 0) text.append(", ");
        text.append(part);
    }
}
