/*
 * Shows the fare and route of one finished ride, then sends the client's star rating for the
 * driver. onCreate reads the job ID from the launching intent, starts a background SOAP lookup of
 * the fare details, and asks for the map asynchronously. The lookup result fills the price, time,
 * distance and address fields. Through the map stored in onMapReady, it also places start and end
 * markers and fits the camera to them. The finish button sends driver ID, job ID and rating
 * through a second SOAP task: on success the screen finishes and opens Default, otherwise a toast
 * shows the server's text or a retry hint. Most steps sit in try blocks that log exceptions to
 * crash reporting and the app's error log instead of letting them propagate.
 */
package com.calvitro.client;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvitro.client.bll.MyApplication;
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

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Acts as its own map callback, so getMapAsync(this) in onCreate leads to onMapReady here once the
 * map is loaded.
 */
public class FragmentJobFinished extends FragmentActivity implements OnMapReadyCallback{

    /**
     * Prefix of every module string handed to the crash and error logs, for example
     * "FragmentJobFinished|onCreate".
     */
    String className = "FragmentJobFinished";
    /**
     * Set only in onMapReady. The fare task's onPostExecute draws on it, but that task and the map
     * load run independently of each other.
     */
    GoogleMap mMap;
    TextView txtFairStartingPrice, txtFairMovingPrice, txtFairWaitingPrice;
    TextView txtFairTotal, txtFairRideDistance, txtFairSrartingAddress, txtFairEndingAddress;
    TextView txtFairTotalTime;

    String startingAddress = "";
    String endingAddress = "";
    Button btnFinishRide;
    RatingBar ratingBar;
    /**
     * Star value as text, for example "3.5", filled from the rating bar just before the rating
     * task starts.
     */
    String rating;
    /**
     * Job this screen is about, taken from the intent extra "JobID". It is reused for the first
     * fare lookup, every retry and the rating request.
     */
    String Job_ID;

    /**
     * Left empty, so the back key does nothing here. The only finish() call in this class comes
     * after a successful rating.
     */
    @Override
    public void onBackPressed(){

    }
    /**
     * Binds the views and starts the fare lookup and the map load side by side. It then wires the
     * finish button to send the rating.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_job_finished);

        txtFairStartingPrice = (TextView) findViewById(R.id.txtFairStartingPrice);
        txtFairMovingPrice = (TextView) findViewById(R.id.txtFairMovingPrice);
        txtFairWaitingPrice = (TextView) findViewById(R.id.txtFairWaitingPrice);

        txtFairTotal = (TextView) findViewById(R.id.txtFairTotal);
        txtFairRideDistance = (TextView) findViewById(R.id.txtFairRideDistance);
        txtFairSrartingAddress = (TextView) findViewById(R.id.txtFairSrartingAddress);
        txtFairEndingAddress = (TextView) findViewById(R.id.txtFairEndingAddress);

        txtFairTotalTime = (TextView) findViewById(R.id.txtFairTotalTime);

        ratingBar = (RatingBar) findViewById(R.id.ratingBar);

        try{
            // Yields null if the starting intent carries no "JobID" extra; the fare task then
            // fails when it reads params[0].
            Job_ID = getIntent().getStringExtra("JobID");

            new Get_Fare_Details().execute(Job_ID);
        }catch(Exception e){
            // Logging pattern used by every catch here: a module tag "class|method", a parameter
            // string and the exception text go to FirebaseCrash.log, FirebaseCrash.report and
            // ErrorLog.errorLog, then the stack trace is printed.
            String errorText = e.toString();
            String module = className + "|onCreate";
            String params = Job_ID.toString();
            String errStr = module + params + errorText;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();
        }

        btnFinishRide = (Button)findViewById(R.id.btnFinishRide);

        try{
            // The map fragment is looked up by its layout ID. Its map arrives later through
            // onMapReady, not as a return value.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.Fair_Detail_Map);
            mapFragment.getMapAsync(this);
        }catch(Exception e){
            String errorText = e.toString();
            String module = className + "|onCreate";
            String params = " ";
            String errStr = module + params + errorText;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();
        }

        // Each press starts a new rating task, so pressing twice sends the rating twice.
        btnFinishRide.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                try{
                    rating = String.valueOf(ratingBar.getRating());
                    // Argument order must match what update_Driver_Rating reads: params[0] driver
                    // ID from the application object, params[1] job ID, params[2] rating text.
                    new update_Driver_Rating().execute(((MyApplication)getApplication()).getDriver_ID().toString(), Job_ID, rating);
                }catch(Exception e){
                    String errorText = e.toString();
                    String module = className + "|onCreate|btnFinishRide";
                    String params = " ";
                    String errStr = module + params + errorText;
                    FirebaseCrash.log(errStr);
                    FirebaseCrash.report(e);
                    ErrorLog.errorLog(module, params, errorText);
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Runs the get_Fare_Details SOAP call off the UI thread. It returns the response table as rows
     * of five strings (Status, ErrorCode, ErrorToShow, ErrorStack, Extra), or null on any failure
     * or empty table.
     */
    private class Get_Fare_Details extends AsyncTask<String, Void, String[][]> {

        /**
         * Built when the task object is created, which happens on the UI thread in onCreate and in
         * the retry handlers. It is shown in onPreExecute and dismissed in onPostExecute or
         * onCancelled.
         */
        private ProgressDialog dialog = new ProgressDialog(FragmentJobFinished.this);

        /**
         * Builds the request from a name-to-value map, posts it as a SOAP 1.1 envelope to the
         * app's endpoint, and copies the rows of the nested result table into a string array.
         */
        @Override
        protected String[][] doInBackground(String... params) {

            String FairDetail[][] = null;

            try{

                // Request arguments keyed by the parameter names the service expects. The loop
                // below turns each entry into a SOAP property.
                HashMap<String, Object> PARAMETERS = new HashMap<String, Object>();
                String SOAP_ACTION = "http://tempuri.org/get_Fare_Details ";
                String OPERATION_NAME = "get_Fare_Details ";
                String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
                // The endpoint URL comes from the application object, so the fare and rating calls
                // share it.
                String SOAP_ADDRESS = ((MyApplication)getApplication()).getEnd_URL();

                // Only one argument is sent, the job ID passed to execute().
                PARAMETERS.put("jobID", params[0].toString());

                SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
                Set<Entry<String, Object>> set = PARAMETERS.entrySet();
                Iterator<Entry<String, Object>> i = set.iterator();
                while (i.hasNext()) {
                    Map.Entry<String, Object> me = i.next();
                    PropertyInfo pi = new PropertyInfo();
                    pi.setName(me.getKey().toString());
                    pi.setValue(me.getValue());
                    // The type tag follows the value's runtime class. All values put in this map
                    // are Strings, so only the String branch runs here.
                    if (me.getValue() instanceof Integer) {
                        pi.setType(Integer.class);
                    } else if (me.getValue() instanceof String) {
                        pi.setType(String.class);
                    } else if (me.getValue() instanceof Double) {
                        pi.setType(Double.class);
                    }

                    request.addProperty(pi);
                }

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                // Tells ksoap2 to format the envelope for a .NET web service.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);

                // Stays null when the call or the response read throws, since the inner catch only
                // logs.
                SoapObject response = null;
                try {
                    httpTransport.call(SOAP_ACTION, envelope);
                    response = (SoapObject) envelope.getResponse();
                } catch (Exception exception) {
                    String errorText = exception.toString();
                    String module = className + "|Get_Fare_Details|doInBackground";
                    String params1 = SOAP_ACTION.toString() + "|" + envelope.toString();
                    FirebaseCrash.log(module + params1 + errorText);
                    FirebaseCrash.report(exception);
                    ErrorLog.errorLog(module, params1, errorText);
                    exception.printStackTrace();
                }

                // Reads the result as nested objects: property 1 of the response is a container,
                // its property 0 is the row table, and each property of that table is one row.
                // When response is null this line throws and the outer catch leaves FairDetail
                // null.
                SoapObject table1 = (SoapObject) response.getProperty(1);
                // An empty container leaves FairDetail null, which onPostExecute treats the same
                // as a failed call.
                if (table1.getPropertyCount() > 0) {

                    SoapObject table = (SoapObject) table1.getProperty(0);
                    // One row per table entry with five columns in a fixed order. Callers index
                    // column 0 for Status, 2 for the user-facing message and 4 for Extra.
                    FairDetail = new String[table.getPropertyCount()][5];

                    for (int n = 0; n < table.getPropertyCount(); n++) {

                        SoapObject row = (SoapObject) table.getProperty(n);

                        FairDetail[n][0] = row.getProperty("Status").toString();
                        FairDetail[n][1] = row.getProperty("ErrorCode").toString();
                        FairDetail[n][2] = row.getProperty("ErrorToShow").toString();
                        FairDetail[n][3] = row.getProperty("ErrorStack").toString();
                        FairDetail[n][4] = row.getProperty("Extra").toString();
                    }
                }
            }catch(Exception e){
                String errorText = e.toString();
                String module = className + "|Get_Fare_Details|doInBackground";
                // Logs the params array's default string form, not the job ID itself.
                String params1 = params.toString();
                FirebaseCrash.log(module + params1 + errorText);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(module, params1, errorText);
                e.printStackTrace();
            }
            // Either the filled array or null. No partial array escapes, because the array is only
            // assigned after the row count is known.
            return FairDetail;
        }

        /**
         * Runs on the UI thread before doInBackground and shows the blocking "Please wait" dialog.
         */
        @Override
        protected void onPreExecute() {
            try{
                dialog.setMessage("Please wait");
                dialog.show();
            }catch(Exception e){
                String errorText = e.toString();
                String module = className + "|Get_Fare_Details|onPreExecute";
                String params = " ";
                String errStr = module + params + errorText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(module, params, errorText);
                e.printStackTrace();
            }
        }

        /**
         * Closes the dialog if the task is cancelled, since onPostExecute is not called in that
         * case.
         */
        @Override
        protected void onCancelled() {
            try{
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }catch(Exception e){
                String errorText = e.toString();
                String module = className + "|Get_Fare_Details|onCancelled";
                String params = " ";
                String errStr = module + params + errorText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(module, params, errorText);
                e.printStackTrace();
            }
        }

        /**
         * Runs on the UI thread with the array from doInBackground. It closes the dialog first,
         * then either fills the screen from row 0 or offers a retry.
         */
        @Override
        protected void onPostExecute(String fair_Detail[][]) {
            try{
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }catch(Exception e){
                String errorText = e.toString();
                String module = className + "|Get_Fare_Details|onPostExecute";
                String params = " ";
                String errStr = module + params + errorText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(module, params, errorText);
                e.printStackTrace();
            }

            // A null result means the lookup failed or returned no rows. It counts as failure
            // too and offers a retry.
            {

                try{

                    // Only row 0 is read. A Status of "0" is handled like a null result and leads
                    // to the retry dialog.
                    if (fair_Detail != null && !fair_Detail[0][0].equals("0")) {
                        // An Extra of "0" means no ride details came back, so the retry dialog is
                        // shown instead of the fare.
                        if (!fair_Detail[0][4].equals("0")) {

                            // Extra holds the ride details as a "|"-separated list
                            String fr_str[] = fair_Detail[0][4].toString().split(Pattern.quote("|"));

                            // Fixed field order in Extra: start latitude, longitude and address;
                            // end latitude, longitude and address; starting, moving and waiting
                            // price; total fare; total seconds; distance. For example
                            // "a|b|c|d|e|f|g|h|i|j|k|l" puts "g" in Staring_Price and "k" in
                            // Total_Time.
                            String RIDE_Starting_Lat = fr_str[0];
                            String RIDE_Starting_Lon = fr_str[1];
                            String Ride_Starting_Address = fr_str[2];

                            String RIDE_End_Lat = fr_str[3];
                            String RIDE_End_Lon = fr_str[4];
                            String Ride_Ending_Address = fr_str[5];

                            // Prices are shown as received, with " PKR" added, and are never
                            // parsed as numbers.
                            String Staring_Price = fr_str[6];
                            String Moving_Price = fr_str[7];
                            String Waiting_Price = fr_str[8];
                            String Total_Fair = fr_str[9];

                            // Total time is a whole number of seconds. A non-integer value makes
                            // parseInt throw, and the outer catch skips the rest of the display.
                            String Total_Time = fr_str[10];
                            // Splits seconds into h, m, s with integer division. For example, 3725
                            // gives Hours = 3725/3600 = 1, Mints = (3725-3600)/60 = 2, Sec =
                            // 125-120 = 5, shown as "1h 2m 5s".
                            int Hours = Integer.parseInt(Total_Time) / 3600;
                            int Mints = (Integer.parseInt(Total_Time) - Hours * 3600) / 60;
                            int Sec = (Integer.parseInt(Total_Time) - Hours * 3600 - Mints * 60);

                            String Total_Distance = fr_str[11];

                            txtFairTotal.setText(Total_Fair + " PKR");
                            txtFairStartingPrice.setText(Staring_Price + " PKR");
                            txtFairMovingPrice.setText(Moving_Price + " PKR");
                            txtFairWaitingPrice.setText(Waiting_Price + " PKR");

                            txtFairTotalTime.setText(String.valueOf(Hours) + "h " + String.valueOf(Mints) + "m " + String.valueOf(Sec) +"s");
                            txtFairRideDistance.setText(Total_Distance + " km");

                            txtFairSrartingAddress.setText(Ride_Starting_Address);
                            txtFairEndingAddress.setText(Ride_Ending_Address);

                            // Both ends use the same drawable, so start and end markers differ
                            // only by position.
                            BitmapDescriptor marker_Start = BitmapDescriptorFactory.fromResource(R.drawable.droplet_client);
                            MarkerOptions markerOption_Start = new MarkerOptions().position(new LatLng(Double.parseDouble(RIDE_Starting_Lat), Double.parseDouble(RIDE_Starting_Lon))).icon(marker_Start);
                            // Needs mMap from onMapReady; if it is still null, this throws and the
                            // outer catch logs it.
                            mMap.addMarker(markerOption_Start);

                            BitmapDescriptor marker_End = BitmapDescriptorFactory.fromResource(R.drawable.droplet_client);
                            MarkerOptions markerOption = new MarkerOptions().position(new LatLng(Double.parseDouble(RIDE_End_Lat), Double.parseDouble(RIDE_End_Lon))).icon(marker_End);
                            mMap.addMarker(markerOption);


                            // The bounds cover exactly the start and end points, so the camera
                            // frames the whole trip.
                            LatLngBounds.Builder builderLL = new LatLngBounds.Builder();
                            builderLL.include(new LatLng(Double.valueOf(RIDE_Starting_Lat), Double.valueOf(RIDE_Starting_Lon)));
                            builderLL.include(new LatLng(Double.valueOf(RIDE_End_Lat), Double.valueOf(RIDE_End_Lon)));

                            LatLngBounds bounds = builderLL.build();
                            // The 100 is padding in pixels between the bounds and the map edges.
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);
                            mMap.animateCamera(cu);

                        } else {
                            // The builder is reused after the first create(). The dialog that is
                            // shown is the second one, built after the Retry button is set.
                            AlertDialog.Builder builder = new AlertDialog.Builder(FragmentJobFinished.this);
                            builder.setMessage("Unable to connect to server").setTitle("Do you want to retry");
                            AlertDialog dialog = builder.create();
                            // Only a Retry button is set, so dismissing the dialog leaves the
                            // screen without fare data until the activity is restarted.
                            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try{
                                        // A fresh task object is needed because an AsyncTask
                                        // instance can execute only once.
                                        new Get_Fare_Details().execute(Job_ID);

                                    }catch(Exception e){
                                        String errorText = e.toString();
                                        String module = className + "|onCreate|setPositiveButton";
                                        String params = " ";
                                        String errStr = module + params + errorText;
                                        FirebaseCrash.log(errStr);
                                        FirebaseCrash.report(e);
                                        ErrorLog.errorLog(module, params, errorText);
                                        e.printStackTrace();
                                    }
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else {
                        // Same retry dialog as above, reached when the result is null or row 0 has
                        // Status "0".
                        AlertDialog.Builder builder = new AlertDialog.Builder(FragmentJobFinished.this);
                        builder.setMessage("Unable to connect to server").setTitle("Do you want to retry");
                        AlertDialog dialog = builder.create();
                        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try{
                                    new Get_Fare_Details().execute(Job_ID);

                                }catch(Exception e){
                                    String errorText = e.toString();
                                    String module = className + "|onCreate|setPositiveButton";
                                    String params = " ";
                                    String errStr = module + params + errorText;
                                    FirebaseCrash.log(errStr);
                                    FirebaseCrash.report(e);
                                    ErrorLog.errorLog(module, params, errorText);
                                    e.printStackTrace();
                                }
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }catch(Exception e){
                    String errorText = e.toString();
                    String module = className + "|Get_Fare_Details|onPostExecute";
                    // String.valueOf gives "null" for a null array instead of throwing inside the
                    // catch.
                    String params = String.valueOf(fair_Detail);
                    FirebaseCrash.log(module + params + errorText);
                    FirebaseCrash.report(e);
                    ErrorLog.errorLog(module, params, errorText);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the driver rating through the update_Driver_Rating SOAP call, using the same request
     * building and table parsing as the fare task. It returns five-column rows or null.
     */
    private class update_Driver_Rating extends AsyncTask<String, Void, String[][]> {

        /**
         * Separate from the fare task's dialog, so both tasks can show their own "Please wait" at
         * once.
         */
        private ProgressDialog dialog = new ProgressDialog(FragmentJobFinished.this);

        @Override
        protected String[][] doInBackground(String... params) {

            String RatingDetail[][] = null;

            try{

                HashMap<String, Object> PARAMETERS = new HashMap<String, Object>();
                String SOAP_ACTION = "http://tempuri.org/update_Driver_Rating ";
                String OPERATION_NAME = "update_Driver_Rating ";
                String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
                String SOAP_ADDRESS = ((MyApplication)getApplication()).getEnd_URL();

                // Keys must match the service's parameter names; all three values are sent as
                // strings.
                PARAMETERS.put("driver_ID", params[0].toString());
                PARAMETERS.put("job_ID", params[1].toString());
                PARAMETERS.put("rating", params[2].toString());

                SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
                Set<Entry<String, Object>> set = PARAMETERS.entrySet();
                Iterator<Entry<String, Object>> i = set.iterator();
                while (i.hasNext()) {
                    Map.Entry<String, Object> me = i.next();
                    PropertyInfo pi = new PropertyInfo();
                    pi.setName(me.getKey().toString());
                    pi.setValue(me.getValue());
                    if (me.getValue() instanceof Integer) {
                        pi.setType(Integer.class);
                    } else if (me.getValue() instanceof String) {
                        pi.setType(String.class);
                    } else if (me.getValue() instanceof Double) {
                        pi.setType(Double.class);
                    }

                    request.addProperty(pi);
                }

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);

                SoapObject response = null;
                try {
                    httpTransport.call(SOAP_ACTION, envelope);
                    response = (SoapObject) envelope.getResponse();
                } catch (Exception exception) {
                    String errorText = exception.toString();
                    String module = className + "|update_Driver_Rating|doInBackground";
                    String params1 = SOAP_ACTION.toString() + "|" + envelope.toString();
                    FirebaseCrash.log(module + params1 + errorText);
                    FirebaseCrash.report(exception);
                    ErrorLog.errorLog(module, params1, errorText);
                    exception.printStackTrace();
                }

                // Same nested layout as the fare response: container at property 1, row table at
                // its property 0.
                SoapObject table1 = (SoapObject) response.getProperty(1);
                if (table1.getPropertyCount() > 0) {

                    SoapObject table = (SoapObject) table1.getProperty(0);
                    // Columns as in the fare task; here column 4 (Extra) carries the success flag.
                    RatingDetail = new String[table.getPropertyCount()][5];

                    for (int n = 0; n < table.getPropertyCount(); n++) {

                        SoapObject row = (SoapObject) table.getProperty(n);

                        RatingDetail[n][0] = row.getProperty("Status").toString();
                        RatingDetail[n][1] = row.getProperty("ErrorCode").toString();
                        RatingDetail[n][2] = row.getProperty("ErrorToShow").toString();
                        RatingDetail[n][3] = row.getProperty("ErrorStack").toString();
                        RatingDetail[n][4] = row.getProperty("Extra").toString();

                    }
                }

            }catch(Exception e){
                // Failures while calling or parsing land here. The task returns null, and
                // onPostExecute then asks the user to try again.
                String errorText = e.toString();
                String module = className + "|update_Driver_Rating|doInBackground";
                String params1 = params.toString();
                FirebaseCrash.log(module + params1 + errorText);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(module, params1, errorText);
                e.printStackTrace();
            }

            return RatingDetail;
        }

        /**
         * Shows the wait dialog on the UI thread before the request goes out.
         */
        @Override
        protected void onPreExecute() {
            try{
                dialog.setMessage("Please wait");
                dialog.show();
            }catch(Exception e){
                String errorText = e.toString();
                String module = className + "|update_Driver_Rating|onPreExecute";
                String params = " ";
                String errStr = module + params + errorText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(module, params, errorText);
                e.printStackTrace();
            }
        }

        /**
         * Dismisses the dialog on cancellation, where onPostExecute never runs.
         */
        @Override
        protected void onCancelled() {
            try{
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }catch(Exception e){
                String errorText = e.toString();
                String module = className + "|update_Driver_Rating|onCancelled";
                String params = " ";
                String errStr = module + params + errorText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(module, params, errorText);
                e.printStackTrace();
            }
        }

        /**
         * Closes the dialog, then maps the outcome to one of three results: success and leave,
         * show the server's message, or ask to try again.
         */
        @Override
        protected void onPostExecute(String rating_Detail[][]) {
            try{
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }catch(Exception e){
                String errorText = e.toString();
                String module = className + "|update_Driver_Rating|onPostExecute";
                String params = " ";
                String errStr = module + params + errorText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(module, params, errorText);
                e.printStackTrace();
            }

            if (rating_Detail != null) {

                try{

                    // A Status of "0" shows column 2, the server's ErrorToShow text, and keeps the
                    // user on this screen.
                    if (!rating_Detail[0][0].equals("0")) {
                        // Both Status and Extra must differ from "0" for the rating to count as
                        // saved.
                        if (!rating_Detail[0][4].equals("0")) {

                            Toast.makeText(FragmentJobFinished.this, "Thanks for your feedback.", Toast.LENGTH_LONG).show();
                            // finish() is called before startActivity, so this screen is removed
                            // from the back stack and Default opens in its place.
                            finish();
                            Intent in = new Intent(FragmentJobFinished.this, Default.class);
                            startActivity(in);

                        } else {
                            // Extra "0" shows the server's message from column 2 and leaves the
                            // button available for another try.
                            Toast.makeText(FragmentJobFinished.this, rating_Detail[0][2], Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(FragmentJobFinished.this, rating_Detail[0][2], Toast.LENGTH_LONG).show();
                    }
                }catch(Exception e){
                    String errorText = e.toString();
                    String module = className + "|Get_Fare_Details|onPostExecute";
                    // Calls toString on the array, which is non-null here because of the outer
                    // check.
                    String params = rating_Detail.toString();
                    String errStr = module + params + errorText;
                    FirebaseCrash.log(errStr);
                    FirebaseCrash.report(e);
                    ErrorLog.errorLog(module, params, errorText);
                    e.printStackTrace();
                }
            } else {
                // Null means the call, the parse or the table failed, so only a generic retry hint
                // is shown.
                Toast.makeText(FragmentJobFinished.this, "Please try again.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Stores the map for the fare task and sets its display options.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try{
            mMap = googleMap;

            // Location permission is requested only when neither fine nor coarse is granted; both
            // requests use request code 1.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);

            }
            // The device's own location layer and 3D buildings stay off, leaving only the two ride
            // markers on a flat map.
            mMap.setMyLocationEnabled(false);
            mMap.setBuildingsEnabled(false);
            // Zoom buttons are turned on so the user can adjust the view after the camera fits the
            // route.
            mMap.getUiSettings().setZoomControlsEnabled(true);
        }catch(Exception e){
            String errorText = e.toString();
            String module = className + "|onMapReady";
            String params = googleMap.toString();
            String errStr = module + params + errorText;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();
        }
    }
}
