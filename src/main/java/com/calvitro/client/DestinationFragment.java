/*
 * Shows a screen where a client picks a drop-off place, sees pickup and drop-off on a map with an
 * approximate fare, and posts a new job to a SOAP web service. The pickup coordinates and client
 * ID arrive as intent extras in onCreate and are parsed again each time a marker is drawn. The
 * destination lives in the lat and lon fields, which stay 0 until an autocomplete suggestion is
 * resolved. Choosing a suggestion fetches the place by ID; the completion callback then hides the
 * keyboard, asks CalculateDistanceTime for the distance, turns it into a fare range and redraws
 * both markers. Tapping OK runs create_New_Job_AsyncT, which opens YourRide first and calls the
 * service off the main thread. On a success status it hands the driver and car details from the
 * reply to FragmentJob.
 */
package com.calvitro.client;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvitro.client.bll.MyApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBufferResponse;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crash.FirebaseCrash;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Implements the map-ready, location and API-client callbacks, but only onMapReady does any work.
 */
public class DestinationFragment extends FragmentActivity implements OnMapReadyCallback, LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Prefix for every error log and crash report in this class, joined to the method name by "|",
     * as in "DestinationFragment|onMapReady".
     */
    String className = "DestinationFragment";

    /**
     * Places client built in onCreate; the autocomplete adapter uses it for suggestions, and the
     * click listener uses it to look up place details by ID.
     */
    protected GeoDataClient mGeoDataClient;
    private PlaceAutocompleteAdapter mAdapter;
    private AutoCompleteTextView mAutocompleteView;
    /**
     * Southwest and northeast corners of a fixed area, handed to PlaceAutocompleteAdapter in
     * onCreate as its bounds.
     */
    private static final LatLngBounds AUTOCOMPLETE_BIAS_BOUNDS = new LatLngBounds(
            new LatLng(33.626057, 73.071442), new LatLng(33.738045, 73.084488));
    TextView txtApproxFair, txtHeadingApproxFair;
    EditText edtDescription;
    Button btnNext, btnOK, btnclear;
    GoogleMap mMap;
    /**
     * Pickup coordinates and client ID, kept as the strings read from the starting intent. Each
     * use parses the coordinates with Double.parseDouble, so a missing or non-numeric extra throws
     * at that point.
     */
    String placeName, clientCurrentLat, clientCurrentLong, client_ID;
    /**
     * Destination coordinates: 0 until a picked place resolves, set back to 0 by the clear button,
     * and sent by OK as they stand.
     */
    double lat, lon;
    /**
     * Set after the first camera move to the pickup point, so onMapReady zooms there only once per
     * instance.
     */
    private  boolean isCurrentLocationShown = false;
    Double Destination_Latitude, Destination_Longitude;
    /**
     * Runs on the main thread when a suggestion is tapped. It only starts the details lookup;
     * every screen update waits for mUpdatePlaceDetailsCallback.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /*
             Retrieve the place ID of the selected item from the Adapter.
             The adapter stores each Place suggestion in a AutocompletePrediction from which we
             read the place ID and title.
              */
            final AutocompletePrediction item = mAdapter.getItem(position);
            final String placeId = item.getPlaceId();
            final CharSequence primaryText = item.getPrimaryText(null);

            Log.i("Main Activity", "Autocomplete item selected: " + primaryText);

            /*
             Issue a request to the Places Geo Data API to retrieve a Place object with additional
             details about the place.
              */
            Task<PlaceBufferResponse> placeResult = mGeoDataClient.getPlaceById(placeId);
            // The listener runs when the lookup finishes, whether it succeeded or not; a failure
            // shows up as an exception from getResult inside the callback.
            placeResult.addOnCompleteListener(mUpdatePlaceDetailsCallback);

            Log.i("Main Activity", "Called getPlaceById to get Place details for " + placeId);
        }
    };

    /**
     * Callback for results from a Places Geo Data API query that shows the first place result
     * on the map and estimates the fare.
     */
    private OnCompleteListener<PlaceBufferResponse> mUpdatePlaceDetailsCallback
            = new OnCompleteListener<PlaceBufferResponse>() {
        @Override
        public void onComplete(Task<PlaceBufferResponse> task) {
            try {
                // getResult throws RuntimeExecutionException when the lookup failed. That lands in
                // the outer catch, so the screen stays as it was.
                PlaceBufferResponse places = task.getResult();

                // Get the Place object from the buffer.
                final Place place = places.get(0);

                // The destination is stored in fields so the OK button can send it later.
                final LatLng location = place.getLatLng();
                lat = location.latitude;
                lon = location.longitude;

                // The fare label shows a placeholder until the distance listener below replaces it
                // with a range or blanks it.
                txtHeadingApproxFair.setText("Approximate Fair: ");
                txtApproxFair.setText("Calculating...");

                // Hides the keyboard so the map and fare are visible once a place is picked.
                InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(mAutocompleteView.getWindowToken(), 0);

                // Distance is requested from the destination to the pickup point; the listener set
                // next receives the time and distance strings.
                final CalculateDistanceTime distance_task = new CalculateDistanceTime(DestinationFragment.this);
                distance_task.getDirectionsUrl(
                        new LatLng(lat, lon),
                        new LatLng(Double.parseDouble(clientCurrentLat), Double.parseDouble(clientCurrentLong)
                        ));
                distance_task.setLoadListener(new CalculateDistanceTime.taskCompleteListener() {
                    @Override
                    public void taskCompleted(String[] time_distance) {
                        // time_distance[0] is the travel time and [1] the distance. A null means
                        // the distance task gave no result, so both fare labels are blanked.
                        if (time_distance[0] != null && time_distance[1] != null) {
                            try {
                                // The suffix " km" is stripped; a distance under a kilometre, such
                                // as "850 m", comes in metres and is turned into kilometres.
                                String distance = time_distance[1].replace(" km", "");
                                Distance = distance.endsWith(" m") ? Double.parseDouble(distance.replace(" m", "")) / 1000
                                        : Double.parseDouble(distance);
                                // Distance is truncated to whole kilometres. For example, "12.7
                                // km" becomes 12.7 and then 12, so the minimum fare is 12 * 10 +
                                // 50 = 170 and the maximum 220. "850 m" becomes 0.85 and then 0,
                                // giving a range of 50 - 100.
                                Fare_Min = (int) Distance;

                                Fare_Min = (Fare_Min * 10) + 50;
                                Fare_Max = Fare_Min + 50;

                            } catch (Exception error) {
                                // If parsing fails, Fare_Min and Fare_Max keep the values they
                                // held before, and those are what the labels below show.
                                error.printStackTrace();
                            }
                            txtHeadingApproxFair.setText("Approximate Fair: ");
                            txtApproxFair.setText(String.valueOf(Fare_Min) + " - " + String.valueOf(Fare_Max) + " PKR");
                        } else {
                            txtHeadingApproxFair.setText(" ");
                            txtApproxFair.setText(" ");
                        }
                    }
                });

                try {
                    // Before onMapReady there is no map, so only the fare is updated.
                    if (mMap != null) {

                        // this is for to clear map
                        mMap.clear();

                        //Add Current Location Marker
                        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.droplet_client);
                        // clear removed every marker, so the pickup marker is drawn again before
                        // the drop-off one.
                        MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(
                                Double.parseDouble(clientCurrentLat), Double.parseDouble(clientCurrentLong)))
                                .icon(icon);
                        mMap.addMarker(markerOptions);

                        //Add Current DropOff Marker
                        BitmapDescriptor icon1 = BitmapDescriptorFactory.fromResource(R.drawable.destination_client);
                        MarkerOptions markerOptions1 = new MarkerOptions().position(
                                new LatLng(lat, lon)).icon(icon1);
                        mMap.addMarker(markerOptions1);

                        // The camera is fitted to a box holding both points, with 100 px of
                        // padding, so pickup and drop-off are both on screen.
                        LatLngBounds.Builder builderLL = new LatLngBounds.Builder();
                        builderLL.include(new LatLng(Double.valueOf(clientCurrentLat), Double.valueOf(clientCurrentLong)));
                        builderLL.include(new LatLng(lat, lon));
                        LatLngBounds bounds = builderLL.build();

                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);
                        mMap.animateCamera(cu);
                    }
                } catch (Exception e) {
                    // A map error is logged with the place as context. The fare request started
                    // above carries on regardless.
                    String errorText = e.toString();
                    String className_Function = className + "|onPlaceSelected";
                    String Params = place.toString();
                    //Crash Analytics
                    FirebaseCrash.log(
                            className_Function + Params + errorText);
                    FirebaseCrash.report(e);
                    ErrorLog.errorLog(className_Function, Params, errorText);
                    e.printStackTrace();
                }
                // The place buffer is released once the coordinates have been copied out; a
                // PlaceBufferResponse must be released after use.
                places.release();
            } catch (RuntimeRemoteException | RuntimeExecutionException e) {
                // Request did not complete successfully
                Log.e("Main Activity", "Place query did not complete.", e);

            }
        }
    };

    /**
     * Binds the views, reads the intent extras, and wires the toolbar, clear and OK buttons. It
     * then sets up autocomplete and requests the map, whose onMapReady callback draws the pickup
     * marker later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_fragment);

        final Toolbar tb = (Toolbar) findViewById(R.id.activity_destination_toolbar);

        txtApproxFair = (TextView) findViewById(R.id.txtApproxFair);
        txtHeadingApproxFair = (TextView) findViewById(R.id.txtHeadingApproxFair);
        edtDescription = (EditText) findViewById(R.id.edtDescription);

        // The toolbar navigation and onBackPressed do the same thing: start Default with the slide
        // animation and finish this screen.
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent intent = new Intent(getApplicationContext(), Default.class);
                    // Apply activity transition
                    Bundle bndlanimation = ActivityOptions.makeCustomAnimation(DestinationFragment.this, R.anim.animation_right,
                            R.anim.right_to_left).toBundle();
                    startActivity(intent, bndlanimation);
                    finish();
                } catch (Exception e) {
                    String errorText = e.toString();
                    String className_Function = className + "|onCreate|setNavigationOnClickListener";
                    String Params = " ";
                    String errStr = className_Function + Params + errorText;
                    //Crash Analytics
                    FirebaseCrash.log(errStr);
                    FirebaseCrash.report(e);
                    ErrorLog.errorLog(className_Function, Params, errorText);
                    e.printStackTrace();
                }
            }

        });

        // These extras are read before any listener can fire; the map, fare and job code all
        // depend on the two coordinates.
        clientCurrentLat = getIntent().getStringExtra("CurrentLocationLat");
        clientCurrentLong = getIntent().getStringExtra("CurrentLocationLong");
        client_ID = getIntent().getStringExtra("Client_ID");

        btnOK = (Button) findViewById(R.id.btnOK);

        btnclear = (Button) findViewById(R.id.clear);
        btnclear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resets the screen to what onMapReady leaves: no fare text, no destination, only
                // the pickup marker, zoom 16. Before onMapReady there is no map to reset.
                mAutocompleteView.setText(" ");
                txtHeadingApproxFair.setText(" ");
                txtApproxFair.setText(" ");
                // With the destination at 0, an OK tap now sends "0.0" for both destination
                // coordinates until a new place is picked.
                lat = 0;
                lon = 0;
                if (mMap == null) {
                    return;
                }
                mMap.clear();

                //Add Current Location Marker
                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.droplet_client);
                MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(
                        Double.parseDouble(clientCurrentLat), Double.parseDouble(clientCurrentLong)))
                        .icon(icon);
                mMap.addMarker(markerOptions);

                CameraUpdate camup = CameraUpdateFactory.newLatLngZoom(
                        new LatLng(Double.parseDouble(clientCurrentLat), Double.parseDouble(clientCurrentLong)), 16);
                mMap.animateCamera(camup);
            }
        });

        // Construct a GeoDataClient for the Google Places API for Android.
        mGeoDataClient = Places.getGeoDataClient(this, null);
        // Register a listener that receives callbacks when a suggestion has been selected
        mAutocompleteView = (AutoCompleteTextView) findViewById(R.id.autocomplete_places);
        mAutocompleteView.setOnItemClickListener(mAutocompleteClickListener);

        // Set up the adapter that will retrieve suggestions from the Places Geo Data API.
        mAdapter = new PlaceAutocompleteAdapter(this, mGeoDataClient, AUTOCOMPLETE_BIAS_BOUNDS,
                null);
        mAutocompleteView.setAdapter(mAdapter);

        try {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.Destination_Detail_Map);
            // getMapAsync returns at once; onMapReady runs later on the main thread with the ready
            // map.
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            String errorText = e.toString();
            String className_Function = className + "|onCreate";
            String Params = " ";
            String errStr = className_Function + Params + errorText;
            //Crash Analytics
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(className_Function, Params, errorText);
            e.printStackTrace();
        }

        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    // The array order is fixed, because doInBackground reads by index 0 to 5:
                    // client ID, description, pickup lat, pickup lon, destination lat, destination
                    // lon.
                    String edtDescription_text = edtDescription.getText().toString();
                    String[] params;
                    create_New_Job_AsyncT createRequest = new create_New_Job_AsyncT();
                    params = new String[]{
                            String.valueOf(client_ID),
                            edtDescription_text,
                            String.valueOf(clientCurrentLat),
                            String.valueOf(clientCurrentLong),
                            String.valueOf(lat),
                            String.valueOf(lon)};
                    // OK stays disabled while the request runs, so a second tap sends no second
                    // job; onPostExecute enables it again.
                    btnOK.setEnabled(false);
                    // execute runs onPreExecute straight away on the main thread, which opens
                    // YourRide, and only then sends the request on a background thread.
                    createRequest.execute(params);

                } catch (Exception e) {
                    String errorText = e.toString();
                    String className_Function = className + "|onCreate|btnOK";
                    // Builds the context string for the error log from the values the request
                    // would have carried.
                    String Params = client_ID.toString() + "|" + clientCurrentLat.toString() + "|" +
                            clientCurrentLong.toString() + "|" + Destination_Latitude.toString() + "|" +
                            Destination_Longitude.toString();
                    String errStr = className_Function + Params + errorText;
                    //Crash Analytics
                    FirebaseCrash.log(errStr);
                    FirebaseCrash.report(e);
                    ErrorLog.errorLog(className_Function, Params, errorText);
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Written only by the distance listener and read right after it to fill the fare label.
     */
    double Distance = 0;
    int Fare_Min = 0;
    int Fare_Max = 0;

    /**
     * Left empty: the screen works from the pickup coordinates in the intent, not from live
     * location updates.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Stores the map, sets its UI options and drops the pickup marker. The first time only, it
     * also zooms to the pickup point at level 16.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            mMap = googleMap;
            // If neither location permission is granted, both are requested with request code 1.
            // The map setup below goes on without waiting for the answer.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
            // The own-location layer stays off; the pickup marker built from the intent marks
            // where the client is.
            mMap.setMyLocationEnabled(false);
            mMap.setBuildingsEnabled(false);
            mMap.getUiSettings().setZoomControlsEnabled(true);

            //Add Current Location Marker
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.droplet_client);
            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(
                    Double.parseDouble(clientCurrentLat), Double.parseDouble(clientCurrentLong)))
                    .icon(icon);
            mMap.addMarker(markerOptions);

            if (!isCurrentLocationShown)
            {
                CameraUpdate camup = CameraUpdateFactory.newLatLngZoom(
                        new LatLng(Double.parseDouble(clientCurrentLat), Double.parseDouble(clientCurrentLong)), 16);
                mMap.animateCamera(camup);
                isCurrentLocationShown = true;
            }

        } catch (Exception e) {
            String errorText = e.toString();
            String className_Function = className + "|onMapReady";
            String Params = googleMap.toString();
            String errStr = className_Function + Params + errorText;
            //Crash Analytics
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(className_Function, Params, errorText);
            e.printStackTrace();
        }

    }

    /**
     * Left empty, as are the two callbacks below; this class builds no GoogleApiClient.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Back does not return to the previous screen on the stack. It starts Default with the same
     * animation as the toolbar and finishes this screen.
     */
    @Override
    public void onBackPressed()
    {
        try {
            //assign the activity that you want to open.
            //in the parameters, enter cureent activity that opens up the new one.
            Intent intent = new Intent(this, Default.class);
            // Apply activity transition
            Bundle bndlanimation = ActivityOptions.makeCustomAnimation(DestinationFragment.this, R.anim.animation_right,
                    R.anim.right_to_left).toBundle();

            startActivity(intent, bndlanimation);
            finish();
        } catch (Exception e) {
            String errorText = e.toString();
            String className_Function = className + "|onBackPressed" ;
            String Params = " ";
            String errStr = className_Function + Params + errorText;
            //Crash Analytics
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(className_Function, Params, errorText);
            e.printStackTrace();
        }
    }

    //Create New Job
    private class create_New_Job_AsyncT extends AsyncTask<String, Void, String[][]> {
        /**
         * Result built in doInBackground. It stays null if the reply's table has no rows or if any
         * step throws, and onPostExecute treats null as a failure.
         */
        String[][] response_status = null;

        /**
         * Runs on the main thread before the request, so YourRide is already open while the job is
         * being created. onPostExecute later closes it through YourRide.getInstance().
         */
        @Override
        protected void onPreExecute() {
            try {
                Intent it = new Intent(DestinationFragment.this, YourRide.class);
                startActivity(it);
            } catch (Exception e) {
                String errorText = e.toString();
                String className_Function = className + "|create_New_Job_AsyncT|onPreExecute";
                String Params = " ";
                String errStr = className_Function + Params + errorText;
                //Crash Analytics
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(className_Function, Params, errorText);
                e.printStackTrace();
            }
        }

        /**
         * Builds a create_New_Job SOAP 1.1 request from the six strings and posts it with a 60
         * second timeout. It then reads the status rows of the reply into an array with one row
         * per record and five columns.
         */
        protected String[][] doInBackground(String... params) {
            try {
                // Set Parameters
                HashMap<String, Object> PARAMETERS = new HashMap<>();
                // Each value is put as a String, so the type check below always picks
                // String.class.
                PARAMETERS.put("Client_ID", params[0].toString());
                PARAMETERS.put("Description", params[1].toString());
                PARAMETERS.put("Current_Lat", params[2].toString());
                PARAMETERS.put("Current_Lon", params[3].toString());
                PARAMETERS.put("Destination_Lat", params[4].toString());
                PARAMETERS.put("Destination_Lon", params[5].toString());

                final String SOAP_ACTION = "http://tempuri.org/create_New_Job";
                final String OPERATION_NAME = "create_New_Job";
                final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
                // The endpoint address is read from MyApplication each time a request is made.
                final String SOAP_ADDRESS = ((MyApplication) getApplication()).getEnd_URL();

                SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,
                        OPERATION_NAME);
                // HashMap keeps no insertion order, so the six properties go into the request in
                // the map's own order, not the order in which they were put.
                Iterator myVeryOwnIterator = PARAMETERS.entrySet().iterator();
                while (myVeryOwnIterator.hasNext()) {
                    Map.Entry mentry = (Map.Entry) myVeryOwnIterator.next();
                    PropertyInfo pi = new PropertyInfo();
                    pi.setName(mentry.getKey().toString());
                    pi.setValue(mentry.getValue());

                    if (mentry.getValue() instanceof Integer) {
                        pi.setType(Integer.class);
                    } else if (mentry.getValue() instanceof String) {
                        pi.setType(String.class);
                    } else if (mentry.getValue() instanceof Double) {
                        pi.setType(Double.class);
                    }
                    request.addProperty(pi);
                }
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                // The dotNet flag makes ksoap2 encode the request in the style .NET web services
                // expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE httpTransport = new HttpTransportSE(
                        SOAP_ADDRESS, 60000); // End point and time out limit

                SoapObject response = null;
                // On a failed call, response stays null. The getProperty call below then throws,
                // and the outer catch leaves the result null.
                try {
                    httpTransport.call(SOAP_ACTION, envelope);
                    response = (SoapObject) envelope.getResponse();
                } catch (Exception e) {
                    String errorText = e.toString();
                    String className_Function = className + "|create_New_Job_AsyncT|doInBackground";
                    String Params = SOAP_ACTION.toString() + "|" + envelope.toString();
                    //Crash Anlytics
                    FirebaseCrash.log(className_Function + Params + errorText);
                    FirebaseCrash.report(e);
                    ErrorLog.errorLog(className_Function, Params, errorText);
                    e.printStackTrace();
                }
                // Property 1 of the reply is read as the table holding the status rows.
                SoapObject SO_Table = (SoapObject) response.getProperty(1);

                if (SO_Table.getPropertyCount() > 0) {
                    //----Array for Status Data-----
                    SoapObject SO_Responsestatus = (SoapObject) SO_Table.getProperty(0);
                    // One row per status record, with five columns: Status, ErrorCode,
                    // ErrorToShow, ErrorStack and Extra.
                    response_status = new String[SO_Responsestatus.getPropertyCount()][5];

                    for (int i = 0; i < SO_Responsestatus.getPropertyCount(); i++) {
                        SoapObject object = (SoapObject) SO_Responsestatus.getProperty(i);
                        response_status[i][0] = object.getProperty("Status").toString();
                        response_status[i][1] = object.getProperty("ErrorCode").toString();
                        response_status[i][2] = object.getProperty("ErrorToShow").toString();
                        response_status[i][3] = object.getProperty("ErrorStack").toString();
                        response_status[i][4] = object.getProperty("Extra").toString();
                    }
                }
            } catch (Exception e) {
                String errorText = e.toString();
                String className_Function = className + "|create_New_Job_AsyncT|doInBackground";
                String Params = params.toString();
                //Crash Analytics
                FirebaseCrash.log(className_Function + Params + errorText);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(className_Function, Params, errorText);
                e.printStackTrace();
            }
            return response_status;
        }

        /**
         * Runs on the main thread. OK is enabled first, so it works again whatever the outcome.
         */
        protected void onPostExecute(String[][] response_status_dt) {
            btnOK.setEnabled(true);
            try {
                // Only row 0 is read. Status "1" means the job was created and "0" carries a
                // message for the user. Any other value leaves both screens open and shows no
                // message.
                if (response_status_dt != null) {
                    //---------------Status 1
                    if (response_status_dt[0][0].equals("1")) {
                        // Extra packs values joined by "-", read by index 0 to 11: job ID, driver
                        // lat, driver lon, driver ID, picture, rating, name, contact, car colour,
                        // model, number and car ID. Fewer parts throw
                        // ArrayIndexOutOfBoundsException, which the outer catch logs.
                        String[] sp_str = (response_status_dt[0][4]).toString().split("-");
                        //Split Details

                        String Job_ID = sp_str[0];
                        ((MyApplication) getApplication()).setJob_ID(Job_ID);
                        String Driver_Lat = sp_str[1];
                        String Driver_Log = sp_str[2];
                        String Driver_ID = sp_str[3];
                        ((MyApplication) getApplication()).setDriver_ID(Driver_ID);

                        String Driver_Pic = sp_str[4];
                        String Driver_Rating = sp_str[5];
                        String Driver_Name = sp_str[6];
                        String Driver_Contact = sp_str[7];
                        String Car_Color = sp_str[8];
                        String Car_Model = sp_str[9];
                        String Car_Number = sp_str[10];
                        String Car_ID = sp_str[11];
                        String Client_Lat = String.valueOf(clientCurrentLat);
                        String Client_Log = String.valueOf(clientCurrentLong);

                        //Redirect To Job Activity

                        try {
                            //Finish Your Ride and this activity
                            YourRide.getInstance().finish();
                            // finish only schedules the close, so the startActivity below still
                            // runs and FragmentJob opens in place of YourRide and this screen.
                            finish();

                            // The client coordinates are passed on as the strings received from
                            // the intent, not parsed again.
                            Intent intent = new Intent(DestinationFragment.this, FragmentJob.class);
                            intent.putExtra("DriverID", Driver_ID);
                            intent.putExtra("DriverPic", Driver_Pic);
                            intent.putExtra("DriverRating", Driver_Rating);
                            intent.putExtra("DriverName", Driver_Name);
                            intent.putExtra("DriverContact", Driver_Contact);
                            intent.putExtra("CarColor", Car_Color);
                            intent.putExtra("CarModel", Car_Model);
                            intent.putExtra("CarNumber", Car_Number);
                            intent.putExtra("CarID", Car_ID);
                            intent.putExtra("DriverLat", Driver_Lat);
                            intent.putExtra("DriverLog", Driver_Log);
                            intent.putExtra("ClientLongitude", Client_Log);
                            intent.putExtra("ClientLatitude", Client_Lat);
                            intent.putExtra("JobID", Job_ID);
                            startActivity(intent);
                        } catch (Exception e) {
                            String errorText = e.toString();
                            String className_Function = className + "|create_New_Job_AsyncT|onPostExecute";
                            String Params = response_status_dt.toString();
                            //Crash Anlytics
                            FirebaseCrash.log(className_Function + Params + errorText);
                            FirebaseCrash.report(e);
                            ErrorLog.errorLog(className_Function, Params, errorText);
                            e.printStackTrace();
                        }

                    } else if (response_status_dt[0][0].equals("0")) {
                        // Shows the server's ErrorToShow text and closes YourRide. This screen
                        // stays open, so the client can try again.
                        String strErrorToShow = response_status_dt[0][2];
                        Toast.makeText(DestinationFragment.this, strErrorToShow, Toast.LENGTH_LONG).show();
                        YourRide.getInstance().finish();

                    }
                } else {
                    // A null result covers a failed call, an empty table and any parse error in
                    // doInBackground.
                    Toast.makeText(DestinationFragment.this, "Please Try Again.", Toast.LENGTH_LONG).show();
                    YourRide.getInstance().finish();
                }
            } catch (Exception e) {
                String errorText = e.toString();
                String className_Function = className + "|create_New_Job_AsyncT|onPostExecute";
                String Params = response_status_dt.toString();
                //Crash Anlytics
                FirebaseCrash.log(className_Function + Params + errorText);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(className_Function, Params, errorText);
                e.printStackTrace();
            }
        }
    }
}
