/*
 * Shows a rider the driver assigned to an accepted job and tracks the ride until it ends. onCreate
 * reads driver, car, job and coordinate strings from the launching Intent, fills the views, starts
 * the photo download, asks for the map and starts a Timer. Each tick reads a job status string
 * from the application's service and hands it to updateJob_Status on the main thread, which
 * redraws markers, camera and travel texts for statuses 400, 600 and 800 and leaves for the
 * finished screen on 910. The cancel button pauses polling while a reason dialog is open, and
 * Cancel_Job sends the chosen reason over SOAP. Play services location updates follow the activity
 * lifecycle and move the camera to the rider only once.
 */
package com.calvitro.client;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.crash.FirebaseCrash;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The activity is its own map, location and Play services callback, so onMapReady,
 * onLocationChanged, onConnected and the connection hooks all run on this instance once onCreate
 * and requestLocationUpdate register it.
 */
public class FragmentJob extends FragmentActivity implements LocationListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    //Global Variables
    String className="FragmentJob";

    //UI elements
    ImageView imgDriver;
    /**
     * The time and distance views are rewritten from CalculateDistanceTime results on each status
     * update; the other views are set once in onCreate from the Intent.
     */
    TextView txtDriverDistance, txtDriverName, txtratDriverRatingBar, txtDriverVechileModel, txtDriverCarNumber, txtCarColor, txtDriverTime;
    Button btnCallCaptain, btnCancelRide;
    AsyncTask av;

    //Google API
    GoogleApiClient mGoogleApiClient;

    /**
     * Built once in onCreate and reused by each requestLocationUpdate call, so a change to its
     * interval or priority there affects every later subscription.
     */
    private LocationRequest locationRequest;
    private FusedLocationProviderApi locationProvider = LocationServices.FusedLocationApi;

    /**
     * Null until onMapReady runs; a Timer tick reads no status and posts nothing while it is null,
     * so status updates cannot reach the map before it exists.
     */
    private GoogleMap mMap;

    /**
     * Holds the latest fused location fix; onLocationChanged writes it and reads it only for the
     * first camera move.
     */
    private double myLatitude;
    private double myLongitude;

    //Getting Values From Intent
    String Driver_ID, Driver_Pic, Driver_Rating, Driver_Name, Driver_Contact, Car_Color, Car_Model, Car_Number, Car_ID, Job_ID;


    //Driver and client coordinates
    String Driver_Lat = " ", Driver_Log= " ",Client_Lat = " ", Client_Log = " ";

    // Timer
    Timer timer = new Timer();

    // Handler of thread
    Handler handler = new Handler( Looper.getMainLooper() );

    //Camera moved to current location once
    private boolean isCurrentLocationShown = false;

    //Ride Cancelation Dialog
    AlertDialog dialog = null;
    /**
     * Rebound each time the cancel dialog is built, so it always points at the group inside the
     * most recent dialog; rbclick reads it.
     */
    RadioGroup  radioGroup;
    RadioButton rb;
    Button btnSubmit;
    /**
     * Empty means no reason has been picked. Nothing clears it after a submit or when the dialog
     * closes, so a reopened dialog keeps the last choice and Submit sends it without a new tap.
     */
    String Reason_ID="";

    //OnCreate Method
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before the findViewById calls below, or every lookup returns
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_fragment);


        //Activity UI Control Mapping
        imgDriver  = (ImageView) findViewById(R.id.imgDriver);
        txtDriverDistance = (TextView) findViewById(R.id.txtDriverDistance);
        txtDriverName = (TextView) findViewById(R.id.txtDriverName);
        txtratDriverRatingBar = (TextView) findViewById(R.id.txtratDriverRatingBar);
        txtDriverVechileModel = (TextView) findViewById(R.id.txtDriverVechileModel);
        txtDriverCarNumber = (TextView) findViewById(R.id.txtDriverCarNumber);
        txtCarColor = (TextView) findViewById(R.id.txtCarColor);
        btnCallCaptain = (Button) findViewById(R.id.btnCallCaptain);
        btnCancelRide = (Button) findViewById(R.id.btnCancelRide);
        txtDriverTime = (TextView) findViewById(R.id.txtDriverTime);
        // getStringExtra gives null for a missing key, so a field whose extra is absent becomes
        // null; the coordinate fields' initial " " is overwritten the same way. Coordinates stay
        // strings and are parsed with Double.parseDouble at each use.
        try {
            //Getting Driver Information
            Driver_ID = getIntent().getStringExtra("DriverID");
            // LoadImage opens this value directly as a URL.
            Driver_Pic = getIntent().getStringExtra("DriverPic");

            Driver_Rating = getIntent().getStringExtra("DriverRating");
            Driver_Name = getIntent().getStringExtra("DriverName");
            Driver_Contact = getIntent().getStringExtra("DriverContact");

            Car_Color = getIntent().getStringExtra("CarColor");
            Car_Model = getIntent().getStringExtra("CarModel");
            Car_Number = getIntent().getStringExtra("CarNumber");
            Car_ID = getIntent().getStringExtra("CarID");

            Driver_Lat = getIntent().getStringExtra("DriverLat");
            Driver_Log = getIntent().getStringExtra("DriverLog");

            Client_Lat = getIntent().getStringExtra("ClientLatitude");
            Client_Log = getIntent().getStringExtra("ClientLongitude");

            // Passed as the first argument to Cancel_Job and forwarded to FragmentJobFinished when
            // status 910 arrives.
            Job_ID =  getIntent().getStringExtra("JobID");

        } catch (Exception e) {

            // Every catch in this class follows this pattern: a module tag of class name and
            // method, a parameter string and the exception text go to Firebase crash logging and
            // to ErrorLog, and the activity carries on.
            String errorText= e.toString();
            String module = className+"|onCreate";
            String params= " ";
            String errStr=module + params + errorText;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();
        }
        // The photo download runs in the background, and Location starts polling with its first
        // tick at once; ticks before onMapReady sets mMap post nothing, so starting before the map
        // is ready only delays the first update.
        try
        {
            //Download and Display Driver image on ImageView
            new LoadImage().execute();
            Location();

        }catch (Exception e)
        {
            String errorText= e.toString();
            String module = className+"|onCreate";
            String params= " ";
            String errStr=module + params + errorText;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();
        }
        // The geocoder asks for at most one address at the rider's pickup point. The result only
        // picks which label format is used below; the distance request itself takes raw
        // coordinates.
        List<Address> addresses=null;
        Geocoder geo = new Geocoder(getApplicationContext(), Locale.getDefault());

        try
        {
            //Get Client Location
            addresses = geo.getFromLocation(Double.parseDouble(Client_Lat), Double.parseDouble(Client_Log), 1);

        } catch (IOException e)
        {
            String errorText= e.toString();
            String module = className+"|onCreate|Geocoder";
            // Both coordinates are logged as "lat|long", for example "24.86|67.00".
            String params= Client_Lat.toString()+"|"+ Client_Log.toString();
            String errStr=module + params + errorText;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();
        }

        try {
            // Both branches send the same request, rider first and driver second. With no address
            // only the time view is set; with an address both are, so a result {"5 mins", "2 km"}
            // gives "Your Captain is5 mins away" and "     2 km away".
            if (addresses.isEmpty()) {

                //Use directions and distance matrix API to calculate Drivers and Client Distance and Travel Time
                CalculateDistanceTime distance_task = new CalculateDistanceTime(FragmentJob.this);
                // getDirectionsUrl receives origin and destination; the listener set on the next
                // line gets a String array whose index 0 fills the time view and index 1 the
                // distance view.
                distance_task.getDirectionsUrl(new LatLng(Double.parseDouble(Client_Lat), Double.parseDouble(Client_Log)), new LatLng(Double.parseDouble(Driver_Lat), Double.parseDouble(Driver_Log)));
                distance_task.setLoadListener(new CalculateDistanceTime.taskCompleteListener() {
                    @Override
                    public void taskCompleted(String[] time_distance) {

                        txtDriverTime.setText(time_distance[0] + " Away");

                    }
                });
            } else if (addresses.size() > 0) {

                //Use directions and distance matrix to calculate Drivers and Client Distance and Travel Time
                CalculateDistanceTime distance_task = new CalculateDistanceTime(FragmentJob.this);
                distance_task.getDirectionsUrl(new LatLng(Double.parseDouble(Client_Lat), Double.parseDouble(Client_Log)), new LatLng(Double.parseDouble(Driver_Lat), Double.parseDouble(Driver_Log)));
                distance_task.setLoadListener(new CalculateDistanceTime.taskCompleteListener() {
                    @Override
                    public void taskCompleted(String[] time_distance) {
                        txtDriverTime.setText("Your Captain is" + time_distance[0] + " away");
                        txtDriverDistance.setText("     " + time_distance[1] + " away");
                    }
                });

            }
        }catch (Exception e)
        {
            String errorText= e.toString();
            String module = className+"|onCreate";
            String params= String.valueOf(addresses);
            String errStr=module + params + errorText;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();
        }

        // Rating text gets a suffix, so "4.5" is shown as "4.5 Star".
        txtDriverName.setText(Driver_Name);
        txtratDriverRatingBar.setText(Driver_Rating + " Star");
        txtCarColor.setText(Car_Color);
        txtDriverVechileModel.setText(Car_Model);
        txtDriverCarNumber.setText(Car_Number);

        //If Client Want to Call Captain
        btnCallCaptain.setOnClickListener(new View.OnClickListener()
        {
            // makingcall catches its own exceptions, so this handler's catch only logs what is
            // thrown before the call reaches it.
            @Override
            public void onClick(View view)
            {
                try
                {
                    //Making Call to Drivers Mobile Number
                    makingcall(Driver_Contact);
                } catch (Exception e)
                {
                    String errorText= e.toString();
                    String module = className+"|onCreate|btnCallCaptain";
                    String params= Driver_Contact.toString();
                    String errStr=module + params + errorText;
                    FirebaseCrash.log(errStr);
                    FirebaseCrash.report(e);
                    ErrorLog.errorLog(module, params, errorText);
                    e.printStackTrace();
                }
            }
        });

        //If Client Want to cancel
        btnCancelRide.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                //Cancel the Timer Thread
                timer.purge();
                // Polling stops while the dialog is open. A cancelled Timer can never take new
                // tasks, so the dialog's dismiss listener starts a new one. purge only drops
                // cancelled tasks; cancel is what stops the thread.
                timer.cancel();

                //Cancelation Dialog
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(FragmentJob.this);
                // The dialog layout is inflated afresh on each tap, so btnSubmit and radioGroup
                // are rebound to the new dialog's widgets every time.
                View mView = getLayoutInflater().inflate(R.layout.ride_cancel, null);

                btnSubmit=(Button)mView.findViewById(R.id.btnSubmit);
                radioGroup=(RadioGroup)mView.findViewById(R.id.radioGroup);

                //If Client Want to Submit His Reason for Cancel the Ride
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    // The client ID comes from the application object; Cancel_Job takes job,
                    // client and reason in that order, matching the parameter names it sends.
                    @Override
                    public void onClick(View v) {

                        //Canceling
                        String client_id = ((MyApplication)FragmentJob.this.getApplication()).getClient_ID();

                        // Reason_ID stays empty until rbclick sets a reason code, so no cancel
                        // request is sent without a reason.
                        if(!Reason_ID.equals("")){
                            new Cancel_Job().execute(Job_ID,client_id,Reason_ID);
                            dialog.dismiss();
                        }else{
                            // Submit without a reason keeps the dialog open and only shows this
                            // message.
                            Toast.makeText(FragmentJob.this, "Please select any option.", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                mBuilder.setView(mView);
                dialog = mBuilder.create();
                // Closed without a reason, or submitted, polling goes on: a failed cancel leaves the
                // ride running, and a successful one finishes this screen, whose onDestroy stops it.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // A second cancel on the already cancelled Timer has no effect; the field
                        // is then replaced because only a fresh Timer accepts the task that
                        // Location schedules.
                        timer.cancel();
                        timer = new Timer();
                        Location();
                    }
                });
                // Removes the default dialog background so only the inflated layout's own drawing
                // shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.show();

            }
        });


        try
        {
            //Initiallize Google Map on this Activity
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.Driver_Detail_Map);
            // onMapReady is called later with the map; until then mMap stays null and ticks skip.
            mapFragment.getMapAsync(this);

        }catch (Exception e)
        {
            String errorText= e.toString();
            String module = className+"|onCreate";
            String params= " ";
            String errStr=module + params + errorText;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();
        }

        try
        {
            //Build Google Api client if not yet created
            if (mGoogleApiClient == null)
            {
                // Built once per activity instance with the location and app indexing APIs;
                // onStart connects it, onStop disconnects it, and onConnected starts location
                // updates.
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .addApi(AppIndex.API).build();
            }

            //Setting location interval and priority
            locationRequest = new LocationRequest();
            // Fixes come about every 15 s but may arrive as often as every 10 s, at balanced power
            // accuracy.
            locationRequest.setInterval(15000);
            locationRequest.setFastestInterval(10000);
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        }catch (Exception e)
        {
            String errorText= e.toString();
            String module = className+"|onCreate|GoogleApiClient";
            String params= mGoogleApiClient.toString();
            String errStr=module + params + errorText;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(module, params, errorText);
            // Unlike the other catches here, this one also shows the exception text to the user in
            // a toast.
            Toast.makeText(FragmentJob.this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the checked button in the cancel dialog to reason codes "1" to "6". It reads
     * radioGroup, which is set only once the cancel dialog is built, so it must not run before
     * btnCancelRide is tapped. An id outside the six leaves Reason_ID and btnSubmit as they
     * were.
     */
    public void rbclick(View v){

        // now check which radio button is selected
        int radiobuttonid=radioGroup.getCheckedRadioButtonId();

        // now find the radiobutton by returned id
        rb=(RadioButton)findViewById(radiobuttonid);

        // Each match also enables Submit, and nothing here disables it again; checking the third
        // button, for example, sets Reason_ID to "3".
        if(radiobuttonid==R.id.radiobtn1){
            Reason_ID="1";
            btnSubmit.setEnabled(true);
        }else if(radiobuttonid==R.id.radiobtn2){
            Reason_ID="2";
            btnSubmit.setEnabled(true);
        }else if(radiobuttonid==R.id.radiobtn3){
            Reason_ID="3";
            btnSubmit.setEnabled(true);
        }
        else if(radiobuttonid==R.id.radiobtn4){
            Reason_ID="4";
            btnSubmit.setEnabled(true);
        }
        else if(radiobuttonid==R.id.radiobtn5){
            Reason_ID="5";
            btnSubmit.setEnabled(true);
        }
        else if(radiobuttonid==R.id.radiobtn6){
            Reason_ID="6";
            btnSubmit.setEnabled(true);
        }
    }

    /**
     * Starts a direct call through ACTION_CALL only when CALL_PHONE is already granted; without it
     * nothing happens and no permission is requested. A number "12345" becomes the URI tel:12345,
     * and the new task flag starts the call screen in its own task.
     */
    public void makingcall(String Number)
    {
        try {
            Intent CALL = new Intent(android.content.Intent.ACTION_CALL);
            CALL.setData(Uri.parse("tel:" + Number));
            Log.i("Inside Intent", "Now Make Call");
            Intent.createChooser(CALL, "Call Done....");
            CALL.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                startActivity(CALL);

            }
        }catch (Exception e)
        {

            String errorText= e.toString();
            String module = className+"|makingcall";
            String params= Number.toString();
            String errStr=module + params + errorText;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();

        }
    }

    /**
     * Timer.cancel may be called more than once, so an earlier cancel by status 910 or the cancel
     * button leaves nothing to undo here.
     */
    @Override
    protected void onDestroy()
    {
        try {
            // Ticks post runnables that use this activity, so polling ends with it.
            timer.cancel();
            super.onDestroy();
        } catch (Exception e) {

            String errorText= e.toString();
            String module = className+"|onDestroy";
            String params= " ";
            String errStr=module + params + errorText;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();

        }
    }

    /**
     * Stores the map for the Timer ticks and draws the first two markers from the Intent
     * coordinates, driver with the rikshwa icon and rider with the droplet icon; the camera is
     * moved later by the first location fix or a status update.
     */
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        try {

            mMap = googleMap;

            // Permissions are only requested when neither fine nor coarse location is held; the
            // answer arrives later, and the map setup below goes on either way.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(FragmentJob.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                ActivityCompat.requestPermissions(FragmentJob.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }

            // The built-in my-location layer is off; positions on the map come only from job data,
            // and the rider's own fix is used just for the first camera move.
            mMap.setMyLocationEnabled(false);
            mMap.setBuildingsEnabled(false);
            mMap.getUiSettings().setZoomControlsEnabled(true);

            //Adding the captain's location
            BitmapDescriptor icon1 = BitmapDescriptorFactory.fromResource(R.drawable.rikshwa);
            // A null or non-numeric Intent coordinate makes parseDouble throw; the catch logs it
            // and the map stays without these markers until a status update redraws them.
            MarkerOptions markerOptions1 = new MarkerOptions().position(new LatLng(Double.parseDouble(Driver_Lat), Double.parseDouble(Driver_Log))).icon(icon1);

            mMap.addMarker(markerOptions1);

            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.droplet_client);
            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(Double.parseDouble(Client_Lat), Double.parseDouble(Client_Log))).icon(icon);

            mMap.addMarker(markerOptions);

        } catch (Exception e)
        {

            String errorText= e.toString();
            String module = className+"|onMapReady";
            String params= googleMap.toString();
            String errStr=module + params + errorText;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();

        }
    }

    /**
     * Pairs with onStop: the client is connected while the activity is visible, and a successful
     * connect leads to onConnected, which subscribes to location.
     */
    @Override
    protected void onStart()
    {
        try {
            super.onStart();
            mGoogleApiClient.connect();

        } catch (Exception e) {

            String errorText= e.toString();
            String module = className+"|onStart";
            String params= " ";
            String errStr=module + params + errorText;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();

        }
    }

    /**
     * Resubscribes only when already connected, which covers returning from onPause without
     * passing through onStop; after a fresh connect, onConnected subscribes instead.
     */
    @Override
    protected void onResume()
    {
        try {
            super.onResume();

            if (mGoogleApiClient.isConnected()) {
                requestLocationUpdate();
            }
        } catch (Exception e) {

            String errorText= e.toString();
            String module = className+"|onResume";
            String params= " ";
            String errStr=module + params + errorText;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();

        }
    }
    /**
     * Unsubscribes so no fixes arrive while paused; the Timer polling is not tied to this and
     * keeps running.
     */
    @Override
    protected void onPause()
    {
        try {
            super.onPause();

            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
        } catch (Exception e) {

            String errorText= e.toString();
            String module = className+"|onPause";
            String params= " ";
            String errStr=module + params + errorText;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();

        }
    }
    /**
     * Disconnecting here ends the connection that onStart opened, so each visible period starts
     * with a new connect.
     */
    @Override
    protected void onStop()
    {
        try {
            super.onStop();
            mGoogleApiClient.disconnect();

        } catch (Exception e) {

            String errorText= e.toString();
            String module = className+"|onStop";
            String params= " ";
            String errStr=module + params + errorText;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();

        }
    }

    /**
     * Only the first fix moves the camera, to the rider at zoom 16; later fixes just overwrite the
     * two fields. If mMap is still null, animateCamera throws before the flag is set, so the next
     * fix tries again. The flag is shared with status 800's no-destination branch, so whichever
     * moves the camera first stops the other.
     */
    @Override
    public void onLocationChanged(Location location)
    {
        try {
            myLatitude = location.getLatitude();
            myLongitude = location.getLongitude();

            if (!isCurrentLocationShown) {

                CameraUpdate camup = CameraUpdateFactory.newLatLngZoom(new LatLng(myLatitude, myLongitude), 16);
                mMap.animateCamera(camup);
                isCurrentLocationShown = true;
            }


        } catch (Exception e) {
            String errorText= e.toString();
            String module = className+"|onLocationChanged";
            String params= location.toString();
            String errStr=module + params + errorText;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();

        }
    }

    //Update_Location
    public void Location() {

        //Starts Thread
        timer.scheduleAtFixedRate(new TimerTask() {
            // Location schedules this with no initial delay and a period in milliseconds parsed
            // from the application's client update setting, so "5000" gives a tick at once and
            // then every 5 s. A non-numeric setting throws NumberFormatException, and scheduling
            // on a cancelled Timer throws IllegalStateException, both before any tick.
            @Override
            public void run()
            {
                // Runs on the Timer's own thread, so ticks before onMapReady skip the status read
                // as well as the post.
                if (mMap != null)
                {
                    // Status is read only while the service flag is set, here on the Timer's
                    // thread, as the service waits for the hub's reply. Any exception in a tick is
                    // logged, and the next tick tries again.
                    String reply = null;
                    try {
                        if(((MyApplication)FragmentJob.this.getApplication()).mService.signalRService_status) {
                            reply = ((MyApplication) FragmentJob.this.getApplication()).mService.getJob_Status();
                        }
                    } catch (Exception e) {
                        String errorText= e.toString();
                        String module = className+"|Location|run";
                        FirebaseCrash.log(module + " " + errorText);
                        FirebaseCrash.report(e);
                        ErrorLog.errorLog(module, " ", errorText);
                        e.printStackTrace();
                    }
                    // Copied into a final local so the Runnable can capture it; it is null when
                    // the service flag was off or the read threw, and updateJob_Status then does
                    // nothing.
                    final String job_Status = reply;

                    //Getting location
                    handler.post(new Runnable()
                    {
                        // Runs on the main thread through handler, which updateJob_Status needs
                        // because it changes views and the map.
                        public void run() {

                            try {
                                updateJob_Status(job_Status);
                            } catch (Exception e) {
                                String errorText= e.toString();
                                String module = className+"|Location|run";
                                String params= " ";
                                String errStr=module + params + errorText;
                                FirebaseCrash.log(errStr);
                                FirebaseCrash.report(e);
                                ErrorLog.errorLog(module, params, errorText);
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

        }, 0, Integer.parseInt(((MyApplication)FragmentJob.this.getApplication()).getUpdate_Location_Time_client()));
    }


    //Update driver location and job status from the service's job status string
    public void updateJob_Status(String reply){

        // Splits the reply into rows on "|~|" and reads rows as "name|value": row 0's value is a
        // success flag, row 4's value holds five fields joined by "{-}". For example
        // "S|1|~|a|~|b|~|c|~|X|400{-}24.86{-}67.00{-}0.0{-}0.0" gives status 400, driver at 24.86,
        // 67.00 and destination "0.0", "0.0".
        if(reply!=null) {
            // Pattern.quote is needed because split takes a regular expression, in which "|" alone
            // means alternation rather than a literal bar.
            String[] row_Str = reply.toString().split(Pattern.quote("|~|"));
            if (row_Str[0].split(Pattern.quote("|"))[1].equals("1")) {

                String[] sp_Str = row_Str[4].split(Pattern.quote("|"))[1].toString().split(Pattern.quote("{-}"));


                // Fields by position: status, driver latitude and longitude, destination latitude
                // and longitude. A reply with fewer fields or rows throws
                // ArrayIndexOutOfBoundsException here, which reaches the Runnable's catch in
                // Location. Statuses other than 400, 600, 800 and 910 leave the screen unchanged.
                String Job_Status = sp_Str[0];
                String new_Driver_Lat = sp_Str[1];
                String new_Driver_Long = sp_Str[2];
                String Destination_Lat = sp_Str[3].toString();
                String Destination_Long = sp_Str[4].toString();


                // Each tick clears the map and redraws both markers, so exactly one driver and one
                // rider marker remain; the driver marker uses the new position from the reply
                // while the rider stays at the Intent's pickup point.
                if (Job_Status.equals("400")) {//400 = Job Accepted

                    try {
                        //Driver is on the Way

                        mMap.clear();
                        BitmapDescriptor icon1 = BitmapDescriptorFactory.fromResource(R.drawable.rikshwa);
                        MarkerOptions markerOptions1 = new MarkerOptions().position(new LatLng(Double.parseDouble(new_Driver_Lat), Double.parseDouble(new_Driver_Long))).icon(icon1);

                        mMap.addMarker(markerOptions1);

                        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.droplet_client);
                        MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(Double.parseDouble(Client_Lat), Double.parseDouble(Client_Log))).icon(icon);
                        mMap.addMarker(markerOptions);

                        LatLngBounds.Builder builderLL = new LatLngBounds.Builder();
                        builderLL.include(new LatLng(Double.valueOf(Client_Lat), Double.valueOf(Client_Log)));
                        builderLL.include(new LatLng(Double.valueOf(new_Driver_Lat), Double.valueOf(new_Driver_Long)));
                        // The bounds are padded by 200 pixels around the two points;
                        // newLatLngBounds throws IllegalStateException if the map has no layout
                        // size yet, which the catch logs.
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builderLL.build(), 200);
                        mMap.animateCamera(cu);

                    } catch (Exception e) {

                        String errorText = e.toString();
                        String module = className + "|update_Location|onPostExecute|Job_Status_400";
                        String params = new_Driver_Lat.toString() + "|" + new_Driver_Long.toString() + "|" + Client_Lat.toString() + "|" + Client_Log.toString();
                        FirebaseCrash.log(module + params + errorText);
                        FirebaseCrash.report(e);
                        ErrorLog.errorLog(module, params, errorText);
                        e.printStackTrace();
                    }
                    Log.i("you are done", new_Driver_Long);
                    // As in onCreate, the geocoder looks up the rider's pickup point only to
                    // choose the label format for the travel texts.
                    List<Address> addresses = null;
                    Geocoder geo = new Geocoder(getApplicationContext(), Locale.getDefault());

                    try {
                        addresses = geo.getFromLocation(Double.parseDouble(Client_Lat), Double.parseDouble(Client_Log), 1);

                    } catch (IOException e) {
                        String errorText = e.toString();
                        String module = className + "|update_Location|onPostExecute|Job_Status_400|Geocoder";
                        String params = Client_Lat.toString() + "|" + Client_Log.toString();
                        FirebaseCrash.log(module + params + errorText);
                        FirebaseCrash.report(e);
                        ErrorLog.errorLog(module, params, errorText);
                        e.printStackTrace();
                    }
                    try {
                        // Origin is the rider's pickup and destination the driver's new position;
                        // unlike onCreate, the full-label branch skips a result in which either
                        // entry is null.
                        if (addresses.isEmpty()) {

                            CalculateDistanceTime distance_task = new CalculateDistanceTime(FragmentJob.this);
                            distance_task.getDirectionsUrl(new LatLng(Double.parseDouble(Client_Lat), Double.parseDouble(Client_Log)), new LatLng(Double.parseDouble(new_Driver_Lat), Double.parseDouble(new_Driver_Long)));
                            distance_task.setLoadListener(new CalculateDistanceTime.taskCompleteListener()
                            {
                                @Override
                                public void taskCompleted(String[] time_distance)
                                {

                                    txtDriverTime.setText(time_distance[0] + " Away");
                                }
                            });
                        } else if (addresses.size() > 0) {

                            CalculateDistanceTime distance_task = new CalculateDistanceTime(FragmentJob.this);
                            distance_task.getDirectionsUrl(new LatLng(Double.parseDouble(Client_Lat), Double.parseDouble(Client_Log)), new LatLng(Double.parseDouble(new_Driver_Lat), Double.parseDouble(new_Driver_Long)));
                            distance_task.setLoadListener(new CalculateDistanceTime.taskCompleteListener() {
                                @Override
                                public void taskCompleted(String[] time_distance) {
                                    if (time_distance[0] != null && time_distance[1] != null) {

                                        txtDriverTime.setText("Your Captain is " + time_distance[0] + " away");
                                        txtDriverDistance.setText(time_distance[1] + " away");
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {

                        String errorText = e.toString();
                        String module = className + "|update_Location|onPostExecute|Job_Status_400|Geocoder";
                        String params = String.valueOf(addresses);
                        FirebaseCrash.log(module + params + errorText);
                        FirebaseCrash.report(e);
                        ErrorLog.errorLog(module, params, errorText);
                        e.printStackTrace();
                    }
                } else if (Job_Status.equals("600")) {//600 = Driver Arrived
                    // From arrival on the cancel button is disabled; the map is redrawn as for
                    // status 400, but the travel texts become a fixed arrival message with the
                    // distance blanked.
                    try {
                        //Driver Arrived
                        btnCancelRide.setEnabled(false);
                        mMap.clear();
                        BitmapDescriptor icon1 = BitmapDescriptorFactory.fromResource(R.drawable.rikshwa);
                        MarkerOptions markerOptions1 = new MarkerOptions().position(new LatLng(Double.parseDouble(new_Driver_Lat), Double.parseDouble(new_Driver_Long))).icon(icon1);

                        mMap.addMarker(markerOptions1);

                        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.droplet_client);
                        MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(Double.parseDouble(Client_Lat), Double.parseDouble(Client_Log))).icon(icon);
                        mMap.addMarker(markerOptions);

                        LatLngBounds.Builder builderLL = new LatLngBounds.Builder();
                        builderLL.include(new LatLng(Double.valueOf(Client_Lat), Double.valueOf(Client_Log)));
                        builderLL.include(new LatLng(Double.valueOf(new_Driver_Lat), Double.valueOf(new_Driver_Long)));
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builderLL.build(), 200);
                        mMap.animateCamera(cu);

                        txtDriverTime.setText("Your Rikshaw has Arrived");
                        txtDriverDistance.setText("  ");
                    } catch (Exception e) {

                        String errorText = e.toString();
                        String module = className + "|update_Location|onPostExecute|Job_Status_600";
                        String params = new_Driver_Lat.toString() + "|" + new_Driver_Long.toString() + "|" + Client_Lat.toString() + "|" + Client_Log.toString();
                        FirebaseCrash.log(module + params + errorText);
                        FirebaseCrash.report(e);
                        ErrorLog.errorLog(module, params, errorText);
                        e.printStackTrace();
                    }
                } else if (Job_Status.equals("800")) {//800 = StartTrip
                    try {
                        //Heading to your Destination
                        btnCancelRide.setEnabled(false);
                        // Destination counts as unset only when both strings are exactly "0.0"; a
                        // value such as "0" takes the other branch and is parsed as a real point.
                        if (Destination_Lat.equals("0.0") && Destination_Long.equals("0.0"))
                        {
                            //If No destination on Client Side
                            try
                            {
                                mMap.clear();
                                BitmapDescriptor icon1 = BitmapDescriptorFactory.fromResource(R.drawable.rikshwa);
                                MarkerOptions markerOptions1 = new MarkerOptions().position(new LatLng(Double.parseDouble(new_Driver_Lat), Double.parseDouble(new_Driver_Long))).icon(icon1);

                                mMap.addMarker(markerOptions1);

                                // Since onLocationChanged usually sets this flag first, the camera
                                // here moves only when no rider fix has moved it yet.
                                if (!isCurrentLocationShown)
                                {

                                    CameraUpdate camup = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(new_Driver_Lat), Double.parseDouble(new_Driver_Long)), 16);
                                    mMap.animateCamera(camup);
                                    isCurrentLocationShown = true;
                                }

                            } catch (Exception e)
                            {
                                String errorText = e.toString();
                                String module = className + "|update_Location|onPostExecute|Job_Status_800";
                                String params = new_Driver_Lat.toString() + "|" + new_Driver_Long.toString();
                                FirebaseCrash.log(module + params + errorText);
                                FirebaseCrash.report(e);
                                ErrorLog.errorLog(module, params, errorText);
                                e.printStackTrace();
                            }

                            // These fixed texts replace the travel time and distance because there
                            // is no destination to measure to.
                            txtDriverTime.setText("Heading Towards Destination");
                            txtDriverDistance.setText("  ");
                            Log.i("you are done", new_Driver_Long);

                        } else {
                            // In this branch the droplet icon marks the destination instead of the
                            // pickup, and the bounds fit driver and destination.
                            try {
                                mMap.clear();

                                BitmapDescriptor icon1 = BitmapDescriptorFactory.fromResource(R.drawable.rikshwa);
                                MarkerOptions markerOptions1 = new MarkerOptions().position(new LatLng(Double.parseDouble(new_Driver_Lat), Double.parseDouble(new_Driver_Long))).icon(icon1);

                                mMap.addMarker(markerOptions1);

                                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.droplet_client);
                                MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(Double.parseDouble(Destination_Lat), Double.parseDouble(Destination_Long))).icon(icon);
                                mMap.addMarker(markerOptions);


                                LatLngBounds.Builder builderLL = new LatLngBounds.Builder();
                                builderLL.include(new LatLng(Double.valueOf(new_Driver_Lat), Double.valueOf(new_Driver_Long)));
                                builderLL.include(new LatLng(Double.valueOf(Destination_Lat), Double.valueOf(Destination_Long)));
                                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builderLL.build(), 200);
                                mMap.animateCamera(cu);

                            } catch (Exception e) {

                                String errorText = e.toString();
                                String module = className + "|update_Location|onPostExecute|Job_Status_800";
                                String params = new_Driver_Lat.toString() + "|" + new_Driver_Long.toString() + "|" + Destination_Lat.toString() + "|" + Destination_Long.toString();
                                FirebaseCrash.log(module + params + errorText);
                                FirebaseCrash.report(e);
                                ErrorLog.errorLog(module, params, errorText);
                                e.printStackTrace();
                            }


                            Log.i("you are done", new_Driver_Long);
                            List<Address> addresses = null;
                            Geocoder geo = new Geocoder(getApplicationContext(), Locale.getDefault());

                            //If Destination Set on Client Side
                            try {
                                // Here the geocoder looks up the driver's position, unlike status
                                // 400 which looks up the rider's; again it only picks the label
                                // format.
                                addresses = geo.getFromLocation(Double.parseDouble(new_Driver_Lat), Double.parseDouble(new_Driver_Long), 1);

                            } catch (IOException e) {
                                String errorText = e.toString();
                                String module = className + "|update_Location|onPostExecute|Job_Status_800|Geocoder";
                                String params = new_Driver_Lat.toString() + "|" + new_Driver_Long.toString();
                                FirebaseCrash.log(module + params + errorText);
                                FirebaseCrash.report(e);
                                ErrorLog.errorLog(module, params, errorText);
                                e.printStackTrace();
                            }

                            try {
                                if (addresses.isEmpty()) {
                                    CalculateDistanceTime distance_task = new CalculateDistanceTime(FragmentJob.this);
                                    // Origin is the driver's new position and destination the
                                    // rider's chosen destination, so the texts show the remaining
                                    // trip rather than the pickup distance.
                                    distance_task.getDirectionsUrl(new LatLng(Double.parseDouble(new_Driver_Lat), Double.parseDouble(new_Driver_Long)), new LatLng(Double.parseDouble(Destination_Lat), Double.parseDouble(Destination_Long)));
                                    distance_task.setLoadListener(new CalculateDistanceTime.taskCompleteListener() {
                                        @Override
                                        public void taskCompleted(String[] time_distance) {

                                            txtDriverTime.setText(time_distance[0] + " Away");
                                        }
                                    });
                                } else if (addresses.size() > 0) {

                                    //If Destination Set on Client Side
                                    CalculateDistanceTime distance_task = new CalculateDistanceTime(FragmentJob.this);
                                    distance_task.getDirectionsUrl(new LatLng(Double.parseDouble(new_Driver_Lat), Double.parseDouble(new_Driver_Long)), new LatLng(Double.parseDouble(Destination_Lat), Double.parseDouble(Destination_Long)));
                                    distance_task.setLoadListener(new CalculateDistanceTime.taskCompleteListener() {
                                        @Override
                                        public void taskCompleted(String[] time_distance) {
                                            // Entries that are null leave both views showing their
                                            // previous values.
                                            if (time_distance[0] != null && time_distance[1] != null) {

                                                txtDriverTime.setText("Your Destination is " + time_distance[0] + " away");
                                                txtDriverDistance.setText(time_distance[1] + " away");
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {

                                String errorText = e.toString();
                                String module = className + "|update_Location|onPostExecute|Job_Status_800|Geocoder";
                                String params = String.valueOf(addresses);
                                FirebaseCrash.log(module + params + errorText);
                                FirebaseCrash.report(e);
                                ErrorLog.errorLog(module, params, errorText);
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {

                        // Logs anything thrown in the status 800 handling outside the inner
                        // catches, with the split fields as parameters.
                        String errorText = e.toString();
                        String module = className + "|update_Location|onPostExecute|Job_Status_800|Geocoder";
                        String params = sp_Str.toString();
                        FirebaseCrash.log(module + params + errorText);
                        FirebaseCrash.report(e);
                        ErrorLog.errorLog(module, params, errorText);
                        e.printStackTrace();
                    }

                } else if (Job_Status.equals("910"))
                {

                    // Polling is stopped before leaving so no later tick posts work to a finishing
                    // activity; the job ID is then handed to FragmentJobFinished.
                    try {

                        //Job is Completed
                        btnCancelRide.setEnabled(false);
                        //Cancel the Timer Thread
                        timer.purge();
                        timer.cancel();

                        finish();
                        Intent intent = new Intent(getApplication(), FragmentJobFinished.class);
                        intent.putExtra("JobID", Job_ID);
                        startActivity(intent);

                    } catch (Exception e) {

                        String errorText = e.toString();
                        String module = className + "|update_Location|onPostExecute|Job_Status_910";
                        String params = sp_Str.toString();
                        FirebaseCrash.log(module + params + errorText);
                        FirebaseCrash.report(e);
                        ErrorLog.errorLog(module, params, errorText);
                        e.printStackTrace();
                    }
                }
            } else
            {
                // When the flag is anything other than "1", the whole third row is toasted as the
                // message; in the example above that is "b".
                Toast.makeText(FragmentJob.this, row_Str[2].toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Back does nothing here; within this screen, leaving happens on status 910 or a successful
     * cancel.
     */
    @Override
    public void onBackPressed()
    {
        //Don't Do Anything
    }


    /**
     * Called after the connect in onStart succeeds and subscribes to fixes; like the onCreate
     * client catch, it also toasts the exception text.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle)
    {

        try {
            // Connected to Google Play services
            requestLocationUpdate();

        } catch (Exception e) {

            String errorText= e.toString();
            String module = className+"|onConnected";
            String params= bundle.toString();
            String errStr=module + params + errorText;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(module, params, errorText);
            Toast.makeText(this, "Unable to Get Current Location. " + e.toString(), Toast.LENGTH_LONG).show();

        }
    }
    /**
     * No handling; the next onConnected, or onResume with a connected client, subscribes again.
     */
    @Override
    public void onConnectionSuspended(int i)
    {
    }
    /**
     * When neither permission is held, the request is shown and the fused provider then throws
     * SecurityException on the subscribe, which the catch logs; updates start on a later call,
     * such as the next onResume, once permission is granted.
     */
    private void requestLocationUpdate()
    {
        try {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(FragmentJob.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                ActivityCompat.requestPermissions(FragmentJob.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);

        } catch (Exception e) {

            String errorText= e.toString();
            String module = className+"|requestLocationUpdate";
            String params= " ";
            String errStr=module + params + errorText;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();

        }
    }
    /**
     * A failed connection is ignored: no location updates and no message, while the map still gets
     * markers from polling.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {
    }

    //Fetch driver location and job status via SOAP
    private class update_Location extends AsyncTask<String, String, String[][]>
    {
        @Override
        protected String[][] doInBackground(String... params)
        {
            String[][] VehicleCoordinates = null;
            try {

                HashMap<String, Object> PARAMETERS = new HashMap<String,Object>();
                PARAMETERS.put("Job_ID",params[0].toString());
                PARAMETERS.put("Driver_ID",params[1].toString());

                //Assigning Targets for SOAP
                String SOAP_ACTION = "http://tempuri.org/get_DriverLocation_JobStatus";
                String OPERATION_NAME = "get_DriverLocation_JobStatus";
                String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
                String SOAP_ADDRESS = ((MyApplication)FragmentJob.this.getApplication()).getEnd_URL();
                SoapObject response=null;
                SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);


                Iterator it = PARAMETERS.entrySet().iterator();
                {
                    while (it.hasNext())
                    {
                        Map.Entry mentry = (Map.Entry)it.next();

                        PropertyInfo pi = new PropertyInfo();
                        pi.setName(mentry.getKey().toString());
                        pi.setValue(mentry.getValue());
                        if (mentry.getValue() instanceof Integer)
                        {
                            pi.setType(Integer.class);
                        }else if (mentry.getValue() instanceof String)
                        {
                            pi.setType(String.class);
                        }else if (mentry.getValue() instanceof Double)
                        {
                            pi.setType(Double.class);
                        }
                        request.addProperty(pi);
                    }
                }

                SoapSerializationEnvelope envelope;
                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);

                try {
                    httpTransport.call(SOAP_ACTION, envelope);
                    // On failure response stays null; the error is logged here
                    // and parsing below fails.
                    response = (SoapObject) envelope.getResponse();
                }catch (Exception e)
                {

                    String errorText= e.toString();
                    String module = className+"|update_Location|doInBackground";
                    String params1= SOAP_ACTION.toString()+"|"+envelope.toString();
                    FirebaseCrash.log(module+ params1 + errorText);
                    FirebaseCrash.report(e);
                    ErrorLog.errorLog(module, params1, errorText);
                    e.printStackTrace();

                }
                //Getting the result table as Soap Object

                SoapObject MainObject = (SoapObject) response.getProperty(1);
                if (MainObject.getPropertyCount() > 0)
                {

                    SoapObject table = (SoapObject) MainObject.getProperty(0);

                    VehicleCoordinates = new String[table.getPropertyCount()][5];
                    for (int i = 0; i < table.getPropertyCount(); i++)
                    {

                        SoapObject tableRow = (SoapObject) table.getProperty(i);

                        VehicleCoordinates[i][0] = tableRow.getProperty("Status").toString();
                        VehicleCoordinates[i][1] = tableRow.getProperty("ErrorCode").toString();
                        VehicleCoordinates[i][2] = tableRow.getProperty("ErrorToShow").toString();
                        VehicleCoordinates[i][3] = tableRow.getProperty("ErrorStack").toString();
                        VehicleCoordinates[i][4] = tableRow.getProperty("Extra").toString();

                    }
                }
            } catch (Exception e) {

                String errorText= e.toString();
                String module = className+"|update_Location|doInBackground";
                String params1= params.toString();
                FirebaseCrash.log(module + params1 + errorText);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(module, params1, errorText);
                e.printStackTrace();

            }
            return VehicleCoordinates;
        }

        @Override
        protected void onPostExecute(String[][] VehicleCoordinates)
        {

            try {

                if(VehicleCoordinates!= null){

                    if (VehicleCoordinates[0][0].equals("1")) {
                        String[] sp_Str = VehicleCoordinates[0][4].toString().split("-");

                    }
                }

            } catch (Exception e)
            {

                String errorText= e.toString();
                String module = className+"|update_Location|onPostExecute";
                String params= VehicleCoordinates.toString();
                String errStr=module + params + errorText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(module, params, errorText);
                e.printStackTrace();

            }
        }
    }

      //Download Image from async api call
    private class LoadImage extends AsyncTask<Void, Void, Bitmap>
    {
        /**
         * Runs off the main thread; any IOException is logged and null returned, so onPostExecute
         * may receive null.
         */
        @Override
        protected Bitmap doInBackground(Void... arg0)
        {
            Bitmap Image = null;
            try {

                // Driver_Pic must be a full URL. A malformed one throws MalformedURLException,
                // which is an IOException, so Image stays null.
                // decodeStream returns null when the bytes are not an image, so onPostExecute may
                // receive null.
                try (InputStream in = new URL(Driver_Pic).openConnection().getInputStream()) {
                    Image = BitmapFactory.decodeStream(in);
                }

            } catch (IOException e)
            {
                String errorText= e.toString();
                String module = className+"|LoadImage|doInBackground";
                String params= arg0.toString();
                String errStr=module + params + errorText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(module, params, errorText);
                e.printStackTrace();
            }
            return Image;
        }
        @Override
        protected void onPostExecute(Bitmap Image)
        {
            try {
                    // Asks the view to be at least the screen's size in pixels, for example 1080
                    // by 1920, before the bitmap is set; a null bitmap leaves the view without an
                    // image.
                    DisplayMetrics dm = new DisplayMetrics();
                    FragmentJob.this.getWindowManager().getDefaultDisplay().getMetrics(dm);

                    int width = dm.widthPixels;
                    int height = dm.heightPixels;

                    imgDriver.setMinimumWidth(width);
                    imgDriver.setMinimumHeight(height);

                    //Set DriverImage
                    imgDriver.setImageBitmap(Image);

            } catch (Exception e) {
                String errorText= e.toString();
                String module = className+"|LoadImage|onPostExecute";
                String params= Image.toString();
                String errStr=module + params + errorText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(module, params, errorText);
                e.printStackTrace();

            }
        }
    }

    //Cancel_Job
    private class Cancel_Job extends AsyncTask<String, Void, String[][]>
    {

        /**
         * Created when the task is constructed in the Submit handler on the main thread; shown in
         * onPreExecute and closed in onPostExecute or onCancelled.
         */
        private ProgressDialog dialog = new ProgressDialog(FragmentJob.this);

        @Override
        protected String[][] doInBackground(String... params)
        {
            String[][] history = null;
            try {

                // params are job ID, client ID and reason ID in that order, sent under the names
                // jobID, clientID and reason_ID.
                HashMap<String, Object> PARAMETERS = new HashMap<String,Object>();
                PARAMETERS.put("jobID",params[0].toString());
                PARAMETERS.put("clientID",params[1].toString());
                PARAMETERS.put("reason_ID",params[2].toString());

                //Assigning Targets for SOAP
                String SOAP_ACTION = "http://tempuri.org/cancel_Job_after_Accept";
                String OPERATION_NAME = "cancel_Job_after_Accept";
                String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
                String SOAP_ADDRESS = ((MyApplication)FragmentJob.this.getApplication()).getEnd_URL();
                SoapObject response=null;
                SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);


                // HashMap iteration order is not fixed, so neither is the order of the three
                // properties in the request; each gets a ksoap2 type from its runtime class,
                // String for all three here.
                Iterator it = PARAMETERS.entrySet().iterator();
                {
                    while (it.hasNext())
                    {
                        Map.Entry mentry = (Map.Entry)it.next();

                        PropertyInfo pi = new PropertyInfo();
                        pi.setName(mentry.getKey().toString());
                        pi.setValue(mentry.getValue());
                        if (mentry.getValue() instanceof Integer)
                        {
                            pi.setType(Integer.class);
                        }else if (mentry.getValue() instanceof String)
                        {
                            pi.setType(String.class);
                        }else if (mentry.getValue() instanceof Double)
                        {
                            pi.setType(Double.class);
                        }
                        request.addProperty(pi);
                    }
                }

                // A SOAP 1.1 envelope with ksoap2's dotNet flag on is posted to the endpoint URL
                // taken from the application object.
                SoapSerializationEnvelope envelope;
                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);

                // If the call throws, response stays null and the getProperty below throws too;
                // the outer catch logs that, and the method returns null.
                try {
                    httpTransport.call(SOAP_ACTION, envelope);
                    response = (SoapObject) envelope.getResponse();
                }catch (Exception e)
                {

                    String errorText= e.toString();
                    String module = className+"|Cancel_Job|doInBackground";
                    String params1= SOAP_ACTION.toString()+"|"+envelope.toString();
                    FirebaseCrash.log(module+ params1 + errorText);
                    FirebaseCrash.report(e);
                    ErrorLog.errorLog(module, params1, errorText);
                    e.printStackTrace();

                }
                //Getting the result table as Soap Object

                SoapObject MainObject = (SoapObject) response.getProperty(1);
                // The response's second property holds the object whose first child is the row
                // table; each row is read by column name into five slots: Status, ErrorCode,
                // ErrorToShow, ErrorStack and Extra. With no children, history stays null.
                if (MainObject.getPropertyCount() > 0)
                {

                    SoapObject table = (SoapObject) MainObject.getProperty(0);

                    history = new String[table.getPropertyCount()][5];
                    for (int i = 0; i < table.getPropertyCount(); i++)
                    {

                        SoapObject tableRow = (SoapObject) table.getProperty(i);

                        history[i][0] = tableRow.getProperty("Status").toString();
                        history[i][1] = tableRow.getProperty("ErrorCode").toString();
                        history[i][2] = tableRow.getProperty("ErrorToShow").toString();
                        history[i][3] = tableRow.getProperty("ErrorStack").toString();
                        history[i][4] = tableRow.getProperty("Extra").toString();

                    }
                }
            } catch (Exception e) {

                String errorText= e.toString();
                String module = className+"|Cancel_Job|doInBackground";
                String params1= params.toString();
                FirebaseCrash.log(module + params1 + errorText);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(module, params1, errorText);
                e.printStackTrace();

            }
            return history;
        }

        /**
         * Runs on the main thread before doInBackground, so the wait dialog is up while the
         * request is in flight.
         */
        @Override
        protected void onPreExecute() {

            try {
                this.dialog.setMessage("Please wait");
                this.dialog.show();

            } catch (Exception e) {

                String errorText= e.toString();
                String module = className+"|Cancel_Job|onPreExecute";
                String params= " ";
                String errStr=module + params + errorText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(module, params, errorText);
                e.printStackTrace();

            }
        }

        /**
         * Closes the progress dialog if the task is cancelled, since onPostExecute does not run
         * then.
         */
        @Override
        protected void onCancelled() {

            try {
                if (this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
            } catch (Exception e) {
                String errorText = e.toString();
                String module = className + "|Cancel_Job|onCancelled";
                String params = " ";
                String errStr = module + params + errorText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(module, params, errorText);
                e.printStackTrace();

            }
        }

        /**
         * Success is judged from the first row only: Status "1" finishes this screen and opens
         * Default. Otherwise the first row's ErrorToShow text is toasted, so Status "0" with
         * ErrorToShow "Ride already started" shows that text; a null result, from a failed call or
         * an empty table, shows "Please try again."
         */
        @Override
        protected void onPostExecute(final String[][] history_Detail)
        {
            try {

                // Dismissed first, in its own try, so the wait dialog closes even when reading the
                // result throws.
                if (this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }

            } catch (Exception e)
            {
                String errorText= e.toString();
                String module = className+"|Cancel_Job|onPostExecute";
                String params= " ";
                String errStr=module + params + errorText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(module, params, errorText);
                e.printStackTrace();

            }

            try
            {

                if(history_Detail!= null)
                {
                    if (history_Detail[0][0].equals("1"))
                    {

                        finish();
                        Intent it = new Intent(FragmentJob.this,Default.class);
                        startActivity(it);
                    }else {

                        Toast.makeText(FragmentJob.this,history_Detail[0][2], Toast.LENGTH_LONG).show();

                    }
                }else {
                    Toast.makeText(FragmentJob.this,"Please try again." ,Toast.LENGTH_LONG).show();

                }
            } catch (Exception e)
            {

                String errorText= e.toString();
                String module = className+"|Cancel_Job|onPostExecute";
                String params= history_Detail.toString();
                String errStr=module + params + errorText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(module, params, errorText);
                e.printStackTrace();

            }
        }
    }
}
