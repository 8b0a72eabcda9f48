/*
 * Lets a client pick a pickup point by panning a map, shows its address, nearby vehicles and an
 * ETA in minutes, and opens booking or running-job screens. The location client connects in
 * onStart and disconnects in onStop; updates are requested on connect or resume, removed on pause,
 * and each fix is stored on the application object. onMapReady installs a camera-idle listener
 * that sets the shared pickup fields myLatitude_Drag and myLongitude_Drag, and a 5-second handler
 * loop that redraws vehicles fetched from the application's service. If the application's running
 * flag is "1", restore_Activity reopens the client's running job.
 */
package com.calvitro.client;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calvitro.client.bll.MyApplication;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.crash.FirebaseCrash;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The fragment is itself the listener passed to GoogleApiClient, getMapAsync and the fused
 * location API, so callbacks for all four interfaces arrive here. Hosts must implement
 * OnFragmentInteractionListener, the nested interface at the end of the class.
 */
public class HomeFragment extends Fragment implements
        LocationListener,
        OnMapReadyCallback ,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built once in onCreate, then connected in onStart and disconnected in onStop. onStart,
     * onResume, onPause and onStop all dereference it, so they depend on onCreate having built it;
     * any exception there is caught by their own handlers.
     */
    GoogleApiClient mGoogleApiClient;
    TextView txtETA;
    ImageButton imgCall;
    ImageButton imgMyLocation;
    /**
     * Holds the 15-second, balanced-power request set up in onCreate; this field is what
     * requestLocationUpdate registers with the fused provider.
     */
    private LocationRequest locationRequest;
    private Button btnRideNow;
    private Button btnNext;
    private TextView textView_Address_Line1;
    private TextView textView_Address_Line2;
    /**
     * String copy of the application's running flag, taken in onCreateView; only the value "1"
     * starts restore_Activity.
     */
    String isAppRunning;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    String Destination_Lat = "0";
    String Destination_Lon = "0";
    String className = "HomeFragment";
    /**
     * Re-read from the "loginPrefs" file on every booking tap; 0 when no "User_ID" is stored.
     */
    int client_ID;
    /**
     * Shared by updateVechile_Location and Vehicle_Locations.onPostExecute, both of which reset it
     * to 0 before redrawing, so the starting value of 1 is overwritten by the first redraw.
     */
    int ETA = 1;
    /**
     * Last device fix from onLocationChanged, kept apart from the drag fields, which follow the
     * map center instead.
     */
    private double myLatitude;
    private double myLongitude;
    private String mParam1;
    private String mParam2;
    private FusedLocationProviderApi locationProvider = LocationServices.FusedLocationApi;
    private MapView mapView;
    private GoogleMap map;
    /**
     * Created with no Looper argument, so it posts to the thread that builds the fragment; the
     * vehicle redraws posted from worker threads touch views and the map and need that to be the
     * main thread.
     */
    Handler handler	= new Handler();
    Runnable runnable;
    /**
     * Map-center coordinates written by the camera-idle listener. They stay 0.0 until the camera
     * first comes to rest, and the booking intent, the ETA origin and the restored job all read
     * them.
     */
    private double myLatitude_Drag;
    private double myLongitude_Drag;
    private OnFragmentInteractionListener mListener;
    /**
     * Keeps the camera from following the device: only the first successful fix centers the map,
     * so later fixes do not undo a pan the user made.
     */
    private boolean isCurrentLocationShown = false;

    //region Constructor Stuff

    public HomeFragment() {

    }

    /**
     * Puts the two strings into the argument bundle, which the framework keeps across re-creation;
     * onCreate reads them back into mParam1 and mParam2.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                mParam1 = getArguments().getString(ARG_PARAM1);
                mParam2 = getArguments().getString(ARG_PARAM2);
            }
        } catch (Exception e) {
            // Handlers in this class share one pattern: a "class|method" location, a detail string
            // and the exception text are joined for FirebaseCrash.log, the exception is reported,
            // and ErrorLog gets the three parts separately. The fragment then carries on.
            String _errStack = e.toString();
            String _errLocation = className + "|onCreate";
            String _errDetail = " ";
            String lErrStack = _errLocation + _errDetail + _errStack;
            FirebaseCrash.log(lErrStack);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(_errLocation, _errDetail, _errStack);
            e.printStackTrace();

        }

        //region LocationRequest
        try {
            // The null check means a client built earlier on this instance is kept rather than
            // replaced, so its connection state is not lost.
            if (mGoogleApiClient == null) {

                // Registers this fragment for connection callbacks and failures and adds the
                // location and app-indexing APIs; onCreate follows onAttach, so getActivity is set
                // here.
                mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .addApi(AppIndex.API).build();
            }

            locationRequest = new LocationRequest();
            // With these values fixes arrive about every 15 seconds, and never more often than
            // every 10 seconds.
            locationRequest.setInterval(15000);
            locationRequest.setFastestInterval(10000);
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        }
        catch (Exception e){

            String _errStack = e.toString();
            String _errLocation = className + "|onCreate|GoogleApiClient";
            String _errDetail = mGoogleApiClient.toString();
            String lErrStack = _errLocation + _errDetail + _errStack;
            FirebaseCrash.log(lErrStack);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(_errLocation, _errDetail, _errStack);
            // The raw exception text is shown to the user as a long toast.
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
        }
        //endregion
    }

    /**
     * Places a phone call straight away instead of opening the dialer; for Number "12345" the data
     * URI is "tel:12345". Without the CALL_PHONE permission it returns without calling and without
     * asking for the permission.
     */
    public void makingcall(String Number) {

        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + Number));

            Log.i("Inside Intent", "Now Make Call");
            Intent.createChooser(callIntent, "Call Done....");
            // NEW_TASK lets the call screen start in its own task.
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            startActivity(callIntent);
        } catch (Exception e) {
            String _errStack = e.toString();
            String _errLocation = className + "|makingcall";
            String _errDetail = Number.toString();
            String lErrStack = _errLocation + _errDetail + _errStack;
            FirebaseCrash.log(lErrStack);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(_errLocation, _errDetail, _errStack);
            e.printStackTrace();
        }
    }

    //endregion


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated outside the try so the view lookups below still run when the map lookup fails.
        final View myFragmentView = inflater.inflate(R.layout.fragment_home, container, false);

        try {
            // The map is a child fragment of this one, so it is found through the child fragment
            // manager. getMapAsync calls onMapReady later; until then map is null and any handler
            // touching it throws into its catch.
            SupportMapFragment mapFragment =
                    (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            String _errStack = e.toString();
            String _errLocation = className + "|onCreateView";
            String _errDetail = " ";
            String lErrStack = _errLocation + _errDetail + _errStack;
            FirebaseCrash.log(lErrStack);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(_errLocation, _errDetail, _errStack);
            e.printStackTrace();
        }


        txtETA = (TextView) myFragmentView.findViewById(R.id.txtETA);
        imgMyLocation = (ImageButton) myFragmentView.findViewById(R.id.btnMyLocation);
        textView_Address_Line1 = (TextView) myFragmentView.findViewById(R.id.textView_Address_Line1);
        textView_Address_Line2 = (TextView) myFragmentView.findViewById(R.id.textView_Address_Line2);
        textView_Address_Line1.setText("Loading Address....");

        imgMyLocation.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {

                try {
                    // Recenters at zoom 17 on the position that onLocationChanged last stored on
                    // the application. If the stored strings are not numbers or the map is not
                    // ready yet, the call throws and the catch below logs it.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(((MyApplication) getActivity().getApplication()).getCurrent_Lat()), Double.parseDouble(((MyApplication) getActivity().getApplication()).getCurrent_Lon())), 17);
                    map.animateCamera(cu);
                } catch (Exception e) {

                    String _errStack = e.toString();
                    String _errLocation = className + "|event_HomeFragment_onbtnMyLocation_Click";
                    String _errDetail = " ";
                    String lErrStack = _errLocation + _errDetail + _errStack;
                    FirebaseCrash.log(lErrStack);
                    FirebaseCrash.report(e);
                    ErrorLog.errorLog(_errLocation, _errDetail, _errStack);
                    e.printStackTrace();
                }
            }
        });

        btnRideNow = (Button) myFragmentView.findViewById(R.id.home_btnBook);

        btnRideNow.setOnClickListener(new Button.OnClickListener() {


            public void onClick(View v) {

                handler.removeCallbacks(runnable);
                // Dropping every pending message stops the 5-second vehicle refresh started in
                // onMapReady, so markers stop updating once the client moves on to booking; only a
                // new onMapReady starts the loop again.
                handler.removeCallbacksAndMessages(null);

                SharedPreferences sharedPref = getActivity().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
                client_ID = sharedPref.getInt("User_ID", 0);
                // The pickup sent on is the map center, not the device fix, so a user can book
                // from a dragged point; it is 0.0 if the camera has not yet come to rest.
                String CurrentLocationLat = String.valueOf(myLatitude_Drag);
                String CurrentLocationLong = String.valueOf(myLongitude_Drag);
                String Client_ID = String.valueOf(client_ID);
                // All three extras are sent as strings; a client_ID of 0 becomes "0".
                Intent in = new Intent(getActivity(), DestinationFragment.class);

                in.putExtra("CurrentLocationLat", CurrentLocationLat);
                in.putExtra("CurrentLocationLong", CurrentLocationLong);
                in.putExtra("Client_ID", Client_ID);

                // Custom enter and exit animations are passed as the options bundle.
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getActivity(), R.anim.animation_enter, R.anim.animation_left).toBundle();
                startActivity(in, bndlanimation);
            }
        });

        isAppRunning = ((MyApplication) getActivity().getApplication()).getIsAppRunning().toString();

        // A flag of "1" starts a lookup of the client's running job, using the client ID stored on
        // the application; any other value is written back as "0". The lookup sets the flag to "0"
        // itself when it reopens a job, so it does not repeat on the next view.
        if (isAppRunning.equals("1")) {
            (new restore_Activity()).execute(((MyApplication) getActivity().getApplication()).getClient_ID().toString());
        } else
            ((MyApplication) getActivity().getApplication()).setIsAppRunning("0");

        return myFragmentView;
    }

    /**
     * Forwards the URI to the host when one is attached; with no listener nothing happens.
     */
    public void onButtonPressed(Uri uri) {

        try {
            if (mListener != null) {
                mListener.onFragmentInteraction(uri);
            }
        } catch (Exception e) {
            String _errStack = e.toString();
            String _errLocation = className + "|onButtonPressed";
            String _errDetail = uri.toString();
            String lErrStack = _errLocation + _errDetail + _errStack;
            FirebaseCrash.log(lErrStack);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(_errLocation, _errDetail, _errStack);
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            // A host that does not implement the interface makes this throw, but the catch below
            // logs it, so the fragment keeps running with mListener left null.
            if (context instanceof OnFragmentInteractionListener) {
                mListener = (OnFragmentInteractionListener) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        } catch (Exception e) {
            String _errStack = e.toString();
            String _errLocation = className + "|onAttach";
            String _errDetail = " ";
            String lErrStack = _errLocation + _errDetail + _errStack;
            FirebaseCrash.log(lErrStack);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(_errLocation, _errDetail, _errStack);
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        try {
            super.onDetach();
            // Clearing the reference stops calls through onButtonPressed from reaching an activity
            // that is no longer attached.
            mListener = null;
        } catch (Exception e) {
            String _errStack = e.toString();
            String _errLocation = className + "|onDetach";
            String _errDetail = " ";
            String lErrStack = _errLocation + _errDetail + _errStack;
            FirebaseCrash.log(lErrStack);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(_errLocation, _errDetail, _errStack);
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // The 5-second refresh loop started in onMapReady ends with the view; the next view's
        // onMapReady starts it again.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
            // connect is asynchronous; once connected, onConnected requests location updates.
            mGoogleApiClient.connect();
        } catch (Exception e) {
            String _errStack = e.toString();
            String _errLocation = className + "|onStart";
            String _errDetail = " ";
            String lErrStack = _errLocation + _errDetail + _errStack;
            FirebaseCrash.log(lErrStack);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(_errLocation, _errDetail, _errStack);
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {

        try {
            super.onResume();
            // On the first start the client is usually still connecting here, so onConnected makes
            // the request; after a pause with the client still connected, this call re-registers
            // the updates that onPause removed.
            if (mGoogleApiClient.isConnected()) {
                requestLocationUpdate();
            }
        } catch (Exception e) {
            String _errStack = e.toString();
            String _errLocation = className + "|onResume";
            String _errDetail = " ";
            String lErrStack = _errLocation + _errDetail + _errStack;
            FirebaseCrash.log(lErrStack);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(_errLocation, _errDetail, _errStack);
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // Removing updates on pause keeps fixes, and the camera and application updates they
            // cause, from arriving while the fragment is not in the foreground.
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
        } catch (Exception e) {
            String _errStack = e.toString();
            String _errLocation = className + "|onPause";
            String _errDetail = " ";
            String lErrStack = _errLocation + _errDetail + _errStack;
            FirebaseCrash.log(lErrStack);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(_errLocation, _errDetail, _errStack);
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
            // Pairs with the connect in onStart; the next onStart connects again and onConnected
            // re-requests updates.
            mGoogleApiClient.disconnect();
        } catch (Exception e) {
            String _errStack = e.toString();
            String _errLocation = className + "|onStop";
            String _errDetail = " ";
            String lErrStack = _errLocation + _errDetail + _errStack;
            FirebaseCrash.log(lErrStack);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(_errLocation, _errDetail, _errStack);
            e.printStackTrace();
        }
    }
    //Override Methods
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        try {
            // Runs each time the client connects, so every onStart leads to a fresh registration.
            requestLocationUpdate();
        } catch (Exception e) {
            String _errStack = e.toString();
            String _errLocation = className + "|onConnected";
            String _errDetail = bundle.toString();
            String lErrStack = _errLocation + _errDetail + _errStack;
            FirebaseCrash.log(lErrStack);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(_errLocation, _errDetail, _errStack);
            Toast.makeText(getActivity(), "Unable to Get Current Location. " + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    private void requestLocationUpdate() {
        try {
            // Either fine or coarse permission is enough; with neither, nothing is registered and
            // no permission prompt is shown from here.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                //noinspection MissingPermission
                LocationRequest mLocationRequest = LocationRequest.create();
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mLocationRequest.setInterval(100);
                mLocationRequest.setFastestInterval(100);
                // Registers this fragment for the 15-second balanced-power request built in
                // onCreate; fixes arrive in onLocationChanged until onPause removes them.
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
            }
        } catch (Exception e) {
            String _errStack = e.toString();
            String _errLocation = className + "|requestLocationUpdate";
            String _errDetail = " ";
            String lErrStack = _errLocation + _errDetail + _errStack;
            FirebaseCrash.log(lErrStack);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(_errLocation, _errDetail, _errStack);
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    private void runThread() {
        new Thread() {
            public void run() {
                while (true) {
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                try {

                                    map.clear();
                                    double VehicleCoordinates[][] = new double[5][2];
                                    VehicleCoordinates[0][0] = 33.731350;
                                    VehicleCoordinates[0][1] = 73.089898;

                                    VehicleCoordinates[1][0] = 33.728957;
                                    VehicleCoordinates[1][1] = 73.089808;

                                    VehicleCoordinates[2][0] = 33.726119;
                                    VehicleCoordinates[2][1] = 73.090838;

                                    VehicleCoordinates[3][0] = 33.728510;
                                    VehicleCoordinates[3][1] = 73.095312;

                                    VehicleCoordinates[4][0] = 33.730580;
                                    VehicleCoordinates[4][1] = 73.093306;


                                    for (int r = 0; r < VehicleCoordinates.length; r++) {

                                        map.addMarker(new MarkerOptions()
                                                .position(new LatLng(VehicleCoordinates[r][0], VehicleCoordinates[r][1])));

                                        System.out.println(VehicleCoordinates[r][0] + ", " + VehicleCoordinates[r][1]);
                                    }
                                    wait(5000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        try {
            // Stored first so that the camera-idle listener, the refresh loop,
            // updateVechile_Location and onLocationChanged can draw on it.
            map = googleMap;

            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Without a location permission only the my-location layer is left off. The
                // camera-idle listener and the 5-second vehicle refresh below are still installed,
                // so a dragged map still sets the pickup point.
            } else {
                // Shows the device's location dot but hides the map's own button, since
                // btnMyLocation in this layout recenters instead; buildings are also drawn.
                map.setMyLocationEnabled(true);

                map.getUiSettings().setMyLocationButtonEnabled(false);
                map.setBuildingsEnabled(true);
            }
        } catch (Exception e) {
            String _errStack = e.toString();
            String _errLocation = className + "|onMapReady";
            String _errDetail = googleMap.toString();
            String lErrStack = _errLocation + _errDetail + _errStack;
            FirebaseCrash.log(lErrStack);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(_errLocation, _errDetail, _errStack);
            e.printStackTrace();
        }
        // Set outside the try, so the listener is installed even when the permission block above
        // throws. It fires each time a pan, zoom or animation ends, including the one
        // onLocationChanged starts on the first fix.
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                try {
                    // The camera target is the map center, which becomes the pickup point used for
                    // the address, the ETA and booking.
                    myLatitude_Drag = map.getCameraPosition().target.latitude;
                    myLongitude_Drag = map.getCameraPosition().target.longitude;

                    Geocoder geo = new Geocoder(getActivity().getApplicationContext(), Locale.getDefault());
                    // Asks for up to three addresses and uses only the first: its feature name on
                    // line one and its locality on line two. An empty result leaves the previous
                    // text, so "Loading Address...." stays until a point resolves.
                    List<Address> addresses = geo.getFromLocation(myLatitude_Drag, myLongitude_Drag, 3);
                    if (addresses.isEmpty()) {

                    } else {
                        if (addresses.size() > 0) {

                            textView_Address_Line1.setText(addresses.get(0).getFeatureName());
                            textView_Address_Line2.setText(addresses.get(0).getLocality());
                        }
                    }

                    // Fetching again on every idle refreshes the ETA for the new pickup point
                    // straight away, without waiting up to five seconds for the loop.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            try {

                                // Vehicles are fetched only while mService.signalRService_status
                                // is true. Otherwise only the log line runs. The service waits for
                                // the hub's reply here; the markers and the ETA text are views, so
                                // they are drawn on the main thread.
                                if (((MyApplication) getActivity().getApplication()).mService.signalRService_status)
                                {
                                    final String vechileCoordinates = ((MyApplication) getActivity().getApplication()).mService.getVechile_Location();
                                    handler.post(new Runnable() {
                                        public void run() {
                                            try {
                                                updateVechile_Location(vechileCoordinates);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }

                                System.out.println("Thread Running");
                            } catch (Exception e) {
                                String _errStack = e.toString();
                                String _errLocation = className + "|onMapReady|run";
                                // The detail records the pickup point as "lat|lon".
                                String _errDetail = String.valueOf(myLatitude_Drag) + "|" + String.valueOf(myLongitude_Drag);
                                String lErrStack = _errLocation + _errDetail + _errStack;
                                FirebaseCrash.log(lErrStack);
                                FirebaseCrash.report(e);
                                ErrorLog.errorLog(_errLocation, _errDetail, _errStack);
                                e.printStackTrace();
                            }

                        }
                    };

                    thread.start();

                } catch (IOException e) {
                    // Reached when the Geocoder lookup fails with an IOException, such as when its
                    // service cannot be reached; the vehicle fetch thread is then not started for
                    // this idle.
                    String _errStack = e.toString();
                    String _errLocation = className + "|onMapReady";
                    String _errDetail = googleMap.toString();
                    String lErrStack = _errLocation + _errDetail + _errStack;
                    FirebaseCrash.log(lErrStack);
                    FirebaseCrash.report(e);
                    ErrorLog.errorLog(_errLocation, _errDetail, _errStack);
                    e.printStackTrace();
                }
            }
        });

        // Refreshes the vehicle markers every 5 seconds
        handler.postDelayed(new Runnable() {
            // The first run comes 5 seconds after onMapReady, and each run schedules the next.
            public void run() {
                try {
                    // The status check runs on the main thread, and only the service call moves
                    // off it. When the service reports false, nothing is fetched and the old
                    // markers stay.
                    if (((MyApplication) getActivity().getApplication()).mService.signalRService_status) {
                        // The service waits for the hub's reply, so it is asked on a thread of its
                        // own and the markers are drawn back on the main thread. Failures are
                        // dropped, as in the loop.
                        final MyApplication application = (MyApplication) getActivity().getApplication();
                        // Capturing the application before starting the thread means the worker
                        // never calls getActivity, which returns null once the fragment is
                        // detached.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    final String vechileCoordinates = application.mService.getVechile_Location();
                                    handler.post(new Runnable() {
                                        public void run() {
                                            try {
                                                updateVechile_Location(vechileCoordinates);
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            }
                        }.start();
                    }
                    // Rescheduling on both the success and the failure path keeps the loop alive
                    // after a single failure, such as getActivity returning null; only
                    // onDestroyView and the booking tap remove it.
                    handler.postDelayed(this, 5000);
                } catch (Exception e) {
                    handler.postDelayed(this, 5000);
                }
            }
        }, 5000);


    }



    /**
     * Must run on the main thread, since it clears the map and sets txtETA. Input holds records
     * separated by "|~|" with fields separated by "|", fields 2 and 3 being latitude and
     * longitude; "a|b|1.5|2.5|~|c|d|1.6|2.6" draws two markers. A record with fewer than four
     * fields throws to the caller's catch, keeping the markers already drawn.
     */
    public void updateVechile_Location(String coordinates)
    {
        ETA = 0;
        map.clear();
        // Empty or whitespace-only input takes the else branch, leaving the map cleared and the
        // ETA text blank. A null string throws here, and both callers' catches drop it.
        if(coordinates.trim().length()>0)
        {
            // Pattern.quote is needed because split takes a regular expression, and a bare "|" is
            // an empty alternation that would split between every character.
            String[] data_str = coordinates.toString().split(Pattern.quote("|~|"));
            for (int i=0; i<data_str.length; i++) {

                String[] row_Str = data_str[i].toString().split(Pattern.quote("|"));

                // Distance is measured from the map center, not the device, so the ETA follows the
                // dragged pickup point.
                Location locationA = new Location("point A");
                locationA.setLatitude(myLatitude_Drag);
                locationA.setLongitude(myLongitude_Drag);
                Location locationB = new Location("point B");
                locationB.setLatitude(Double.parseDouble(row_Str[2]));
                locationB.setLongitude(Double.parseDouble(row_Str[3]));
                //Distance in km, travel time in minutes at an average of 10 km/h
                int timeInMin = (int) (locationA.distanceTo(locationB) / 1000 / 10 * 60) * 60 / 60;
                //Calculating ETA
                try {
                    // ETA keeps the smallest nonzero minute count across vehicles. 0 is the start
                    // value, so the first nonzero time always replaces it. A zero time, from a
                    // vehicle within about 167 m, never does; while ETA is 0, 1 is shown.
                    if (timeInMin < ETA || ETA == 0) {
                        if (timeInMin != 0)
                            ETA = timeInMin;
                    }
                    // Vehicles about 3000 m and 1200 m away give 18 and then 7 minutes, so the
                    // text reads "18" and then "7"; it is rewritten per vehicle and ends on the
                    // minimum.
                    txtETA.setText(String.valueOf(Math.max(ETA, 1)));
                } catch (Exception e) {

                }


                // Every record gets a marker with the same drawable, whatever its distance.
                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.rikshwa);
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(row_Str[2]), Double.parseDouble(row_Str[3]))).icon(icon);

                map.addMarker(markerOptions);

                // Logs all four fields of the record to standard output.
                System.out.println(row_Str[0] + ", " + row_Str[1] + ", " + row_Str[2] + ", " + row_Str[3]);

            }
        }
        else
            txtETA.setText("");
    }

    /**
     * Fetches available vehicles from the SOAP endpoint. params[0] and params[1] are the latitude
     * and longitude, sent as strings, and params[2] is copied into column 4 of every row; a Double
     * of 1.0 becomes "1.0", the only value for which onPostExecute computes an ETA.
     */
    private class Vehicle_Locations extends AsyncTask<Double, Void, String[][]> {

        @Override
        protected String[][] doInBackground(Double... params) {

            String[][] VehicleCoordinates = null;
            try {

                // Every value here is a String, so each PropertyInfo below gets type String;
                // properties are added in HashMap iteration order, which is unspecified.
                HashMap<String, Object> PARAMETERS = new HashMap<String, Object>();
                PARAMETERS.put("Current_Lat", params[0].toString());
                PARAMETERS.put("Current_Lon", params[1].toString());

                String SOAP_ACTION = "http://tempuri.org/getAvailable_Vehicle_Locations";
                String OPERATION_NAME = "getAvailable_Vehicle_Locations";
                String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
                // The endpoint URL comes from the application object.
                String SOAP_ADDRESS = ((MyApplication) getActivity().getApplication()).getEnd_URL();

                SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
                Iterator myVeryOwnIterator = PARAMETERS.entrySet().iterator();
                while (myVeryOwnIterator.hasNext()) {
                    Map.Entry mentry = (Map.Entry) myVeryOwnIterator.next();
                    PropertyInfo pi = new PropertyInfo();
                    pi.setName(mentry.getKey().toString());
                    pi.setValue(mentry.getValue());
                    if (mentry.getValue() instanceof Integer)
                        pi.setType(Integer.class);
                    else if (mentry.getValue() instanceof String)
                        pi.setType(String.class);
                    else if (mentry.getValue() instanceof Double)
                        pi.setType(Double.class);
                    request.addProperty(pi);
                }
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);

                // Turns on ksoap2's handling for .NET-style services.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                // No timeout is given, so the transport's default applies, unlike the 60000 ms
                // used in restore_Activity.
                HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);
                SoapObject response = null;
                try {
                    httpTransport.call(SOAP_ACTION, envelope);
                    // If the call fails, response stays null, the getProperty below throws, and
                    // the outer catch leaves the result null; onPostExecute then only clears the
                    // map.
                    response = (SoapObject) envelope.getResponse();

                } catch (Exception e) {
                    String _errStack = e.toString();
                    String _errLocation = className + "|Vehicle_Locations|doInBackground";
                    String _errDetail = SOAP_ACTION.toString() + "|" + envelope.toString();
                    FirebaseCrash.log(_errLocation + _errDetail + _errStack);
                    FirebaseCrash.report(e);
                    ErrorLog.errorLog(_errLocation, _errDetail, _errStack);
                    e.printStackTrace();
                }
                // Property 1 of the response holds the result set; its property 0 is the table
                // whose children are rows with named columns. A result set with no children leaves
                // the array null.
                SoapObject response_Status = (SoapObject) response.getProperty(1);
                if (response_Status.getPropertyCount() > 0) {
                    // Five columns per row: Name, Number, latitude, longitude and the flag from
                    // params[2].
                    VehicleCoordinates = new String[((SoapObject) response_Status.getProperty(0)).getPropertyCount()][5];
                    for (int i = 0; i < ((SoapObject) response_Status.getProperty(0)).getPropertyCount(); i++) {
                        SoapObject table = (SoapObject) response_Status.getProperty(0);

                        SoapObject tableRow = (SoapObject) table.getProperty(i);

                        VehicleCoordinates[i][0] = tableRow.getProperty("Name").toString();
                        VehicleCoordinates[i][1] = tableRow.getProperty("Number").toString();
                        VehicleCoordinates[i][2] = tableRow.getProperty("Last_Location_Latitude").toString();
                        VehicleCoordinates[i][3] = tableRow.getProperty("Last_Location_Longitude").toString();
                        VehicleCoordinates[i][4] = params[2].toString();
                    }

                }

            } catch (Exception e) {

                String _errStack = e.toString();
                String _errLocation = className + "|Vehicle_Locations|doInBackground";
                String _errDetail = params.toString();
                FirebaseCrash.log(_errLocation + _errDetail + _errStack);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(_errLocation, _errDetail, _errStack);
                e.printStackTrace();
            }
            return VehicleCoordinates;

        }

        /**
         * Runs on the main thread. The map is cleared first, so a null result leaves it empty
         * while txtETA keeps its old text, since the text is set only inside the loop.
         */
        protected void onPostExecute(String[][] VehicleCoordinates) {
            ETA = 0;
            try {
                map.clear();
                if (VehicleCoordinates != null) {
                    for (int r = 0; r < VehicleCoordinates.length; r++) {
                        //ETA is only calculated when the request flag is 1.0
                        if (VehicleCoordinates[r][4].equals("1.0")) {

                            // Same minute conversion as in updateVechile_Location: a vehicle 2500 m
                            // from the map center gives 15 min.
                            Location locationA = new Location("point A");
                            // Here too the ETA is measured from the map center.
                            locationA.setLatitude(myLatitude_Drag);
                            locationA.setLongitude(myLongitude_Drag);
                            Location locationB = new Location("point B");
                            locationB.setLatitude(Double.parseDouble(VehicleCoordinates[r][2]));
                            locationB.setLongitude(Double.parseDouble(VehicleCoordinates[r][3]));
                            //Distance in km, travel time in minutes at an average of 10 km/h
                            int timeInMin = (int) (locationA.distanceTo(locationB) / 1000 / 10 * 60) * 60 / 60;
                            //Calculating ETA
                            try {
                                if (timeInMin < ETA || ETA == 0) {
                                    if (timeInMin != 0)
                                        ETA = timeInMin;
                                }
                                txtETA.setText(String.valueOf(Math.max(ETA, 1)));
                            } catch (Exception e) {

                            }
                        }

                        // A marker is drawn for every row, flagged or not, titled with the Number
                        // column.
                        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.rikshwa);
                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(VehicleCoordinates[r][2]), Double.parseDouble(VehicleCoordinates[r][3]))).icon(icon).title(VehicleCoordinates[r][1]);

                        map.addMarker(markerOptions);

                        System.out.println(VehicleCoordinates[r][0] + ", " + VehicleCoordinates[r][1] + ", " + VehicleCoordinates[r][2] + ", " + VehicleCoordinates[r][3]);


                    }
                }

            } catch (Exception e) {
                String _errStack = e.toString();
                String _errLocation = className + "|Vehicle_Locations|onPostExecute";
                String _errDetail = VehicleCoordinates.toString();
                String lErrStack = _errLocation + _errDetail + _errStack;
                FirebaseCrash.log(lErrStack);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(_errLocation, _errDetail, _errStack);
                e.printStackTrace();
            }


        }


    }

    @Override
    public void onLocationChanged(Location location) {

        try {
            // Each fix is also written to the application as strings, which the btnMyLocation
            // click reads back.
            myLatitude = location.getLatitude();
            myLongitude = location.getLongitude();
            ((MyApplication) getActivity().getApplication()).setCurrent_Lat(String.valueOf(myLatitude));
            ((MyApplication) getActivity().getApplication()).setCurrent_Lon(String.valueOf(myLongitude));
            // If map is still null because the fix came before onMapReady, animateCamera throws,
            // the flag stays false and the next fix tries again. A successful animation ends in a
            // camera-idle event, which sets the pickup point and loads the address and vehicles.
            if (isCurrentLocationShown == false) {
                CameraUpdate camup = CameraUpdateFactory.newLatLngZoom(new LatLng(myLatitude, myLongitude), 17);
                map.animateCamera(camup);
                isCurrentLocationShown = true;

            }
        } catch (Exception e) {
            String _errStack = e.toString();
            String _errLocation = className + "|onLocationChanged";
            String _errDetail = location.toString();
            String lErrStack = _errLocation + _errDetail + _errStack;
            FirebaseCrash.log(lErrStack);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(_errLocation, _errDetail, _errStack);
            e.printStackTrace();
        }
    }

    //Restores the client's running job, if any
    private class restore_Activity extends AsyncTask<String, Void, String[][]> {

        /**
         * Result returned from doInBackground; it stays null on any failure or when the result set
         * has no children, which onPostExecute reports as "Internal server error."
         */
        String[][] response_status = null;

        @Override
        protected void onPreExecute() {

        }


        @Override
        protected String[][] doInBackground(String... params) {

            try {
                HashMap<String, Object> PARAMETERS = new HashMap<String, Object>();
                // The only parameter is the client ID string passed to execute.
                PARAMETERS.put("Client_ID", params[0].toString());

                //The SOAP action that we will be invoking
                String SOAP_ACTION = "http://tempuri.org/get_Running_Job_Details";

                //The method that we will be invoking
                String OPERATION_NAME = "get_Running_Job_Details";

                //Web service's WSDL namespace, not actual WSDL URL
                String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";

                //Web service URL
                String SOAP_ADDRESS = ((MyApplication) getActivity().getApplication()).getEnd_URL();

                SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

                Iterator myVeryOwnIterator = PARAMETERS.entrySet().iterator();
                while (myVeryOwnIterator.hasNext()) {
                    Map.Entry mentry = (Map.Entry) myVeryOwnIterator.next();
                    PropertyInfo pi = new PropertyInfo();
                    pi.setName(mentry.getKey().toString());
                    pi.setValue(mentry.getValue());
                    if (mentry.getValue() instanceof Integer)
                        pi.setType(Integer.class);
                    else if (mentry.getValue() instanceof String)
                        pi.setType(String.class);
                    else if (mentry.getValue() instanceof Double)
                        pi.setType(Double.class);
                    request.addProperty(pi);

                }

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                envelope.dotNet = true;

                envelope.setOutputSoapObject(request);

                // Waits up to 60000 ms for the reply.
                HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS,60000);

                SoapObject response = null;
                try {
                    // If the call fails, response stays null, the getProperty below throws into
                    // the outer catch, and null is returned.
                    httpTransport.call(SOAP_ACTION, envelope);

                    response = (SoapObject) envelope.getResponse();
                } catch (Exception exception) {
                    String _errStack = exception.toString();
                    String _errLocation = className + "|create_New_Job_AsyncT|doInBackground";
                    String _errDetail = SOAP_ACTION.toString() + "|" + envelope.toString();
                    FirebaseCrash.log(_errLocation + _errDetail + _errStack);
                    FirebaseCrash.report(exception);
                    ErrorLog.errorLog(_errLocation, _errDetail, _errStack);
                    exception.printStackTrace();
                }

                // Same shape as the vehicle reply: property 1, then its table of rows carrying
                // Status, ErrorCode, ErrorToShow, ErrorStack and Extra.
                SoapObject response_status_ds = (SoapObject) response.getProperty(1);

                if (response_status_ds.getPropertyCount() > 0) {

                    SoapObject table = (SoapObject) response_status_ds.getProperty(0);

                    response_status = new String[table.getPropertyCount()][5];

                    for (int i = 0; i < table.getPropertyCount(); i++) {

                        SoapObject tableRow = (SoapObject) table.getProperty(i);

                        response_status[i][0] = tableRow.getProperty("Status").toString();
                        response_status[i][1] = tableRow.getProperty("ErrorCode").toString();
                        response_status[i][2] = tableRow.getProperty("ErrorToShow").toString();
                        response_status[i][3] = tableRow.getProperty("ErrorStack").toString();
                        response_status[i][4] = tableRow.getProperty("Extra").toString();
                    }
                }
            } catch (Exception e) {
                String _errStack = e.toString();
                String _errLocation = className + "|create_New_Job_AsyncT|doInBackground";
                String _errDetail = params.toString();
                FirebaseCrash.log(_errLocation + _errDetail + _errStack);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(_errLocation, _errDetail, _errStack);
                e.printStackTrace();
            }
            return response_status;
        }

        /**
         * Only the first row is read. Status "1" reopens the job, "0" shows the server's message,
         * and any other status does nothing; a null result shows "Internal server error."
         */
        protected void onPostExecute(String[][]  response_status_dt) {

            try {
                if (response_status_dt != null) {
                    if (response_status_dt[0][0].equals("1")) {

                        // Extra is a "|"-separated list read by position 0 to 11: job ID, driver
                        // latitude and longitude, driver ID, picture, rating, name, contact, car
                        // color, model, number and car ID. Fewer than twelve fields throws into
                        // the outer catch, so no screen opens and the running flag is not cleared.
                        String[] sp_str = response_status_dt[0][4].toString().split(Pattern.quote("|"));
                        String Job_ID = sp_str[0];
                        String Driver_Lat =sp_str[1];
                        String Driver_Log = sp_str[2];
                        String Driver_ID = sp_str[3];
                        String Driver_Pic = sp_str[4];
                        String Driver_Rating = sp_str[5];
                        String Driver_Name = sp_str[6];
                        String Driver_Contact = sp_str[7];
                        String Car_Color = sp_str[8];
                        String Car_Model = sp_str[9];
                        String Car_Number = sp_str[10];
                        String Car_ID =sp_str[11];
                        // The client position sent to FragmentJob is the map center, which is
                        // still 0.0 if the camera has not come to rest by the time the reply
                        // arrives.
                        String Client_Lat = String.valueOf(myLatitude_Drag);
                        String Client_Log = String.valueOf(myLongitude_Drag);
                        ((MyApplication) getActivity().getApplication()).setJob_ID(Job_ID);
                        ((MyApplication) getActivity().getApplication()).setDriver_ID(Driver_ID);
                        ((MyApplication) getActivity().getApplication()).setIsAppRunning("0");


                        // By here the job and driver IDs are stored on the application and the
                        // running flag is "0", so a later onCreateView does not run the lookup
                        // again even if starting FragmentJob fails.
                        try {
                            Intent intent = new Intent(getActivity(), FragmentJob.class);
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

                            String _errStack = e.toString();
                            String _errLocation = className + "|create_New_Job_AsyncT|onPostExecute";
                            String _errDetail = sp_str.toString();
                            FirebaseCrash.log(_errLocation + _errDetail + _errStack);
                            FirebaseCrash.report(e);
                            ErrorLog.errorLog(_errLocation, _errDetail, _errStack);
                            e.printStackTrace();
                        }
                    } else // Main Query Returned Error
                    {
                        if (response_status_dt[0][0].equals("0")) {

                            // Shows ErrorToShow followed by ErrorStack, joined by a space.
                            Toast.makeText(getActivity().getApplicationContext(),response_status_dt[0][2] + " " + response_status_dt[0][3], Toast.LENGTH_LONG).show();
                        }

                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Internal server error.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                String _errStack = e.toString();
                String _errLocation = className + "|create_New_Job_AsyncT|onPostExecute";
                String _errDetail = response_status_dt.toString();
                FirebaseCrash.log(_errLocation + _errDetail + _errStack);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(_errLocation, _errDetail, _errStack);
                e.printStackTrace();
            }
        }
    }

    /**
     * Hosts implement this to receive URIs from onButtonPressed; onAttach checks the attaching
     * context for it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


}
