package com.calvitro.client;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crash.FirebaseCrash;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the Directions web service for the driving route between two points and hands the first
 * leg of the first route to the listener as {travel time text, distance text}, for example
 * {"25 mins", "12.7 km"}. A failed request or an answer without a route gives {null, null}.
 * The request runs in the background. Callers set the listener after getDirectionsUrl returns,
 * so the result is kept until both are there and is then delivered once, on the main thread.
 */
public class CalculateDistanceTime {

    String className = "CalculateDistanceTime";

    private taskCompleteListener mListener;
    /**
     * Null while the request runs; the finished {time, distance} pair afterwards.
     */
    private String[] mResult;
    private boolean isDelivered = false;

    /**
     * The context is taken as the callers pass it; nothing here needs it.
     */
    public CalculateDistanceTime(Context context) {
    }

    /**
     * Builds the request for a driving route from origin to dest and starts it in the background.
     */
    public void getDirectionsUrl(LatLng origin, LatLng dest) {
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String parameters = str_origin + "&" + str_dest + "&sensor=false&mode=driving";
        String url = "https://maps.googleapis.com/maps/api/directions/json?" + parameters;

        new DownloadTask().execute(url);
    }

    /**
     * May be called before or after the request finishes. It must be called on the main thread,
     * where the result is delivered.
     */
    public void setLoadListener(taskCompleteListener listener) {
        mListener = listener;
        deliverResult();
    }

    private void deliverResult() {
        if (mListener == null || mResult == null || isDelivered) {
            return;
        }
        isDelivered = true;
        try {
            mListener.taskCompleted(mResult);
        } catch (Exception e) {
            String errorText = e.toString();
            String module = className + "|deliverResult";
            String params = mResult[0] + "|" + mResult[1];
            FirebaseCrash.log(module + params + errorText);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();
        }
    }

    public interface taskCompleteListener {
        void taskCompleted(String[] time_distance);
    }

    /**
     * Fetches the Directions answer over HttpURLConnection, so the JVM's proxy settings apply,
     * and reads routes[0].legs[0] duration and distance texts from it.
     */
    private class DownloadTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... params) {
            String[] time_distance = new String[]{null, null};
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(60000);
                urlConnection.setReadTimeout(60000);

                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + urlConnection.getResponseCode());
                }

                StringBuilder sb = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                try {
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                } finally {
                    br.close();
                }

                // An answer whose status is not OK has no routes, so reading routes[0] throws and
                // both values stay null.
                JSONObject leg = new JSONObject(sb.toString())
                        .getJSONArray("routes").getJSONObject(0)
                        .getJSONArray("legs").getJSONObject(0);
                String duration = leg.getJSONObject("duration").getString("text");
                String distance = leg.getJSONObject("distance").getString("text");
                time_distance[0] = duration;
                time_distance[1] = distance;
            } catch (Exception e) {
                String errorText = e.toString();
                String module = className + "|DownloadTask|doInBackground";
                String params1 = params[0];
                FirebaseCrash.log(module + params1 + errorText);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(module, params1, errorText);
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return time_distance;
        }

        @Override
        protected void onPostExecute(String[] time_distance) {
            mResult = time_distance;
            deliverResult();
        }
    }
}
