package com.calvitro.client;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBufferResponse;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Suggestion list for an AutoCompleteTextView. Each typed text is sent to the Places Geo Data API,
 * biased to the given bounds and narrowed by the given filter (null for none), and each row shows
 * a prediction's primary text over its secondary text. getItem returns the prediction itself.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    String className = "PlaceAutocompleteAdapter";

    private GeoDataClient mGeoDataClient;
    private LatLngBounds mBounds;
    private AutocompleteFilter mPlaceFilter;

    public PlaceAutocompleteAdapter(Context context, GeoDataClient geoDataClient,
                                    LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
        mGeoDataClient = geoDataClient;
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);

        // Passing null returns the plain texts with no style spans.
        AutocompletePrediction item = getItem(position);
        TextView textView1 = (TextView) row.findViewById(android.R.id.text1);
        TextView textView2 = (TextView) row.findViewById(android.R.id.text2);
        textView1.setText(item.getPrimaryText(null));
        textView2.setText(item.getSecondaryText(null));

        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            /**
             * On a device this runs on the filter's worker thread, so it may wait for the request.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<AutocompletePrediction> predictions = new ArrayList<>();
                if (constraint != null) {
                    predictions = getAutocomplete(constraint);
                }
                results.values = predictions;
                results.count = predictions.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread. The list is replaced as a whole and observers are told
                // once.
                setNotifyOnChange(false);
                clear();
                if (results != null && results.count > 0) {
                    addAll((List<AutocompletePrediction>) results.values);
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            /**
             * The text put in the field when a suggestion is picked is its full text.
             */
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof AutocompletePrediction) {
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                }
                return super.convertResultToString(resultValue);
            }
        };
    }

    /**
     * Asks for the predictions of the typed text and waits up to 60 seconds for them. The
     * predictions are copied out before the buffer is released. On a failure or time-out the list
     * is empty.
     */
    private List<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        try {
            Task<AutocompletePredictionBufferResponse> results =
                    mGeoDataClient.getAutocompletePredictions(constraint.toString(), mBounds, mPlaceFilter);

            // The listener runs on the thread that completes the task, so this wait needs no
            // looper. Tasks.await would refuse the main thread, where a host that filters
            // synchronously calls performFiltering.
            final CountDownLatch done = new CountDownLatch(1);
            results.addOnCompleteListener(new Executor() {
                @Override
                public void execute(Runnable command) {
                    command.run();
                }
            }, new OnCompleteListener<AutocompletePredictionBufferResponse>() {
                @Override
                public void onComplete(Task<AutocompletePredictionBufferResponse> task) {
                    done.countDown();
                }
            });
            if (!done.await(60, TimeUnit.SECONDS)) {
                throw new TimeoutException("No autocomplete predictions within 60 seconds");
            }
            // A failed task throws here, with its cause.
            AutocompletePredictionBufferResponse autocompletePredictions = results.getResult();
            try {
                for (AutocompletePrediction prediction : autocompletePredictions) {
                    predictions.add(prediction);
                }
            } finally {
                autocompletePredictions.release();
            }
        } catch (Exception e) {
            String errorText = e.toString();
            String module = className + "|getAutocomplete";
            String params = constraint.toString();
            FirebaseCrash.log(module + params + errorText);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();
        }
        return predictions;
    }
}
