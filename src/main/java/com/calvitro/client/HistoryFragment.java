/*
 * Shows the signed-in client's past jobs in a list, with a navigation drawer that leads to the
 * app's other screens. onCreate sets up the toolbar, drawer toggle and drawer menu, fills the
 * drawer header with client details held by MyApplication, reads the stored user id and starts
 * GetJobs_History. That task sends a SOAP request off the main thread and flattens the first
 * result table into a five-column string array. Its onPostExecute then splits one column into list
 * rows for CustomListView, or shows a toast instead. Failures are logged to FirebaseCrash and
 * ErrorLog rather than rethrown, so the screen stays open with whatever it managed to show.
 */
package com.calvitro.client;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvitro.client.bll.MyApplication;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class HistoryFragment extends AppCompatActivity {
    ListView listView;
    ArrayAdapter<CharSequence> adapter;
    private ImageView imgNavHeaderBg, imgProfile;
    private TextView txtName, txtWebsite;
    private Toolbar toolbar;
    private DrawerLayout mDrawerlayout;
    private ActionBarDrawerToggle mToggle;
    private View navHeader;
    SharedPreferences pref;
    Integer userID;
    String[][] Histroy_Detail;
    String className = "HistoryFragment";
    /**
     * Holds the activity so the background task's onPostExecute can build the list adapter without
     * qualifying HistoryFragment.this.
     */
    Context context = this;
    ArrayList<String> User;
    /**
     * Static, so the last drawer choice is shared by every instance of this class and outlives
     * this activity; the drawer handler sets it together with CURRENT_TAG.
     */
    public static int navItemIndex = 0;

    private static final String TAG_HOME = "home";
    private static final String TAG_MOVIES = "movies";
    private static final String TAG_PHOTOS = "photos";
    private static final String TAG_NOTIFICATIONS = "notifications";
    private static final String TAG_SETTINGS = "settings";
    private static final String TAG_CONTACTUS = "contact us";
    private static final String TAG_PRIVACYPOLICY = "privacy policy";
    public static String CURRENT_TAG = TAG_HOME;
    private ArrayList userdata = null;
    /**
     * Holds the contact dialog so its icon click listeners can dismiss it. It is assigned before
     * show(), so it is already set by the time either icon can be tapped.
     */
    AlertDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_fragment);
        toolbar = (Toolbar) findViewById(R.id.Histroy_toolbar);
        setSupportActionBar(toolbar);

        listView = (ListView) findViewById(R.id.listView);
        mDrawerlayout = (DrawerLayout) findViewById(R.id.drawer);
        // The toggle ties the toolbar's drawer icon to this drawer. Adding it as a listener keeps
        // the icon in step while the drawer slides, and syncState matches it to the drawer's
        // current open or closed state.
        mToggle = new ActionBarDrawerToggle(this, mDrawerlayout, toolbar, R.string.open, R.string.close);
        mDrawerlayout.addDrawerListener(mToggle);
        mToggle.syncState();
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_View1);
        // Each menu id is tested by its own if, and at most one matches a given item. Any
        // exception a branch lets through is swallowed by the outer catch. The handler always
        // returns true, so the tapped item is shown as selected.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                int id = item.getItemId();
                try {
                    if (id == R.id.nav_home) {
                        try {
                            // Finishing before Default starts takes this screen off the back
                            // stack, so pressing back from Default does not come back here.
                            finish();
                            Intent intent = new Intent(HistoryFragment.this, Default.class);
                            startActivity(intent);
                            mDrawerlayout.closeDrawers();
                            navItemIndex = 0;
                            CURRENT_TAG = TAG_HOME;
                        } catch (Exception e) {
                            String error = e.toString();
                            String errStr = className + "setUpNavigationView" + " " + error;
                            FirebaseCrash.log(errStr);
                            FirebaseCrash.report(e);
                            ErrorLog.errorLog(className + "setUpNavigationView", " ", error);
                            e.printStackTrace();
                        }

                    }
                    if (id == R.id.nav_Free_Rides) {
                        try {
                            // Unlike home, this opens GetFreeRides on top without finishing, so
                            // back returns to this history list.
                            Intent intent = new Intent(HistoryFragment.this, GetFreeRides.class);
                            startActivity(intent);
                            mDrawerlayout.closeDrawers();
                            navItemIndex = 1;
                            CURRENT_TAG = TAG_MOVIES;
                        } catch (Exception e) {
                            String error = e.toString();
                            String errStr = className + "setUpNavigationView" + " " + error;
                            FirebaseCrash.log(errStr);
                            FirebaseCrash.report(e);
                            ErrorLog.errorLog(className + "setUpNavigationView", " ", error);
                            e.printStackTrace();
                        }
                    }
                    // This menu entry is the current screen, so only the drawer closes and the
                    // shared index and tag are updated.
                    if (id == R.id.nav_myrides) {
                        try {
                            mDrawerlayout.closeDrawers();
                        } catch (Exception e) {
                            String error = e.toString();
                            String errStr = className + "setUpNavigationView" + " " + error;
                            FirebaseCrash.log(errStr);
                            FirebaseCrash.report(e);
                            ErrorLog.errorLog(className + "setUpNavigationView", " ", error);
                            e.printStackTrace();
                        }
                        navItemIndex = 2;
                        CURRENT_TAG = TAG_NOTIFICATIONS;
                    }

                    if (id == R.id.nav_settings) {
                        try {
                            mDrawerlayout.closeDrawers();
                            navItemIndex = 3;
                            CURRENT_TAG = TAG_SETTINGS;
                        } catch (Exception e) {
                            String error = e.toString();
                            String errStr = className + "setUpNavigationView" + " " + error;
                            FirebaseCrash.log(errStr);
                            FirebaseCrash.report(e);
                            ErrorLog.errorLog(className + "setUpNavigationView", " ", error);
                            e.printStackTrace();
                        }
                    }
                    if (id == R.id.nav_privacy_policy) {
                        try {
                            mDrawerlayout.closeDrawers();
                        } catch (Exception e) {
                            String error = e.toString();
                            String errStr = className + "setUpNavigationView" + " " + error;
                            FirebaseCrash.log(errStr);
                            FirebaseCrash.report(e);
                            ErrorLog.errorLog(className + "setUpNavigationView", " ", error);
                            e.printStackTrace();
                        }
                        navItemIndex = 5;
                        CURRENT_TAG = TAG_PRIVACYPOLICY;
                    }
                    if (id == R.id.nav_call_us) {
                        // The contact dialog is built fresh on every tap, from a custom layout
                        // that has a call icon and an email icon.
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(HistoryFragment.this);
                        View mView = getLayoutInflater().inflate(R.layout.contactus_dialog, null);
                        ImageView imgCallUs = (ImageView) mView.findViewById(R.id.contactus_dialog_imgCallUs);
                        ImageView imgEmailUs = (ImageView) mView.findViewById(R.id.contactus_dialog_imgEmailUs);
                        imgCallUs.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The phone number comes from MyApplication. Whether the call
                                // really starts depends on the permission check inside makingcall.
                                String number = ((MyApplication) getApplication()).getCall_Center_Number().toString();
                                makingcall(number);
                                dialog.dismiss();
                            }
                        });
                        imgEmailUs.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // An ACTION_SEND intent with the message/rfc822 type limits the
                                // chooser to apps that handle email. The subject gets the client's
                                // name added in parentheses.
                                Intent i = new Intent(Intent.ACTION_SEND);
                                i.setType("message/rfc822");
                                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@rideapp.example"});
                                i.putExtra(Intent.EXTRA_SUBJECT, "RideApp Support" + " (" + ((MyApplication) getApplication()).getClient_Name() + ")");
                                try {
                                    startActivity(Intent.createChooser(i, "Send mail..."));
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(HistoryFragment.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                        });
                        mBuilder.setView(mView);
                        dialog = mBuilder.create();
                        // A transparent window background lets only the inflated layout's own
                        // shapes show, not the default dialog frame.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                        navItemIndex = 4;
                        CURRENT_TAG = TAG_CONTACTUS;
                        mDrawerlayout.closeDrawers();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        // The drawer header is the first header view of the NavigationView. Its name and email
        // fields are filled by loadNavHeader.
        navHeader = navigationView.getHeaderView(0);
        txtName = (TextView) navHeader.findViewById(R.id.name);
        txtWebsite = (TextView) navHeader.findViewById(R.id.website);
        imgProfile = (ImageView) navHeader.findViewById(R.id.img_profile);
        loadNavHeader();

        getSupportActionBar().setTitle("Job History");
        // A missing User_ID reads as 0, and that 0 is still sent to the service.
        pref = getApplicationContext().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        userID = pref.getInt("User_ID", 0);

        try {
            // The boxed user id becomes params[0] in doInBackground.
            new GetJobs_History().execute(userID);
        } catch (Exception e) {
            String error = e.toString();
            String errStr = className + "|" + "onCreate" + " " + error;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(className + "|" + "onCreate", " ", error);
            e.printStackTrace();
        }

    }

    /**
     * Copies the client's name and email from MyApplication into the drawer header. If either
     * value is missing, the exception is logged and the header keeps its layout text.
     */
    private void loadNavHeader() {
        // name, website
        try {
            txtName.setText(((MyApplication) getApplication()).getClient_Name().toString());
            txtWebsite.setText(((MyApplication) getApplication()).getClient_Email().toString());
        } catch (Exception e) {
            String error = e.toString();
            String errStr = className + "loadNavHeader" + " " + error;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(className + "loadNavHeader", " ", error);
            e.printStackTrace();
        }
    }

    /**
     * Builds an ACTION_CALL intent for a tel: URI made from the number. If CALL_PHONE is not
     * granted, it returns without asking for the permission or telling the user, so nothing
     * visible happens.
     */
    public void makingcall(String Number) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + Number));
            Log.i("Inside Intent", "Now Make Call");
            Intent.createChooser(callIntent, "Call Done....");
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (ActivityCompat.checkSelfPermission(HistoryFragment.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            startActivity(callIntent);
        } catch (Exception e) {
            String error = e.toString();
            String errStr = className + "|" + "makingcall" + Number.toString() + error;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(className + "|" + "makingcall", Number.toString(), error);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(HistoryFragment.this, Default.class);
        startActivity(intent);
    }

    /**
     * Takes the user id and returns the parsed result rows, or null. Inside this class the name
     * dialog means its own ProgressDialog and hides the activity's AlertDialog field.
     */
    private class GetJobs_History extends AsyncTask<Integer, Void, String[][]> {
        /**
         * Created with the activity when the task is built. It is shown in onPreExecute and
         * dismissed in onPostExecute or onCancelled.
         */
        private ProgressDialog dialog = new ProgressDialog(HistoryFragment.this);

        @Override
        protected String[][] doInBackground(Integer... params) {
            final String WSDL_TARGET_NAMESPACE;
            final String OPERATION_NAME;
            final String SOAP_ACTION;
            // Stays null if the data set has no children or if anything throws before the array is
            // allocated. onPostExecute reads null as no history.
            String[][] Histroy_Detail = null;

            try {
                HashMap<String, Object> PARAMETERS = new HashMap<String, Object>();
                // The id is sent as a String, so the type check in the loop below picks
                // String.class for it.
                PARAMETERS.put("Login_ID_Client", params[0].toString());
                SOAP_ACTION = "http://tempuri.org/getJobs_History";
                OPERATION_NAME = "getJobs_History";
                WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
                final String SOAP_ADDRESS = ((MyApplication) getApplication()).getEnd_URL();
                SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
                // Sets each parameter's SOAP type from its Java value: Integer, String or Double.
                // A value of any other type is added without an explicit type.
                for (Map.Entry<String, Object> entry : PARAMETERS.entrySet()) {
                    PropertyInfo propertyInfo = new PropertyInfo();
                    propertyInfo.setName(entry.getKey().toString());
                    propertyInfo.setValue(entry.getValue());

                    if (entry.getValue() instanceof Integer) {
                        propertyInfo.setType(Integer.class);
                    } else if (entry.getValue() instanceof String) {
                        propertyInfo.setType(String.class);
                    } else if (entry.getValue() instanceof Double) {
                        propertyInfo.setType(Double.class);
                    }

                    request.addProperty(propertyInfo);
                }

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // The dotNet flag makes ksoap2 shape the envelope the way .NET web services
                // expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);
                SoapObject response = null;
                try {
                    androidHttpTransport.call(SOAP_ACTION, envelope);
                    response = (SoapObject) envelope.getResponse();
                } catch (Exception e) {
                    String error = e.toString();
                    String errStr = className + "|" + "GetJobs_History" + "|" + "doInBackground" + SOAP_ACTION.toString() + "|" + envelope.toString() + error;
                    FirebaseCrash.log(errStr);
                    FirebaseCrash.report(e);
                    ErrorLog.errorLog(className + "|" + "GetJobs_History" + "|" + "doInBackground", SOAP_ACTION.toString() + "|" + envelope.toString(), error);
                    e.printStackTrace();
                }

                // Property 1 of the response is read as the data set, its first child as the
                // table, and each child of the table as one row.
                SoapObject dataSet = (SoapObject) response.getProperty(1);
                if (dataSet.getPropertyCount() > 0) {

                    SoapObject table = (SoapObject) dataSet.getProperty(0);

                    // Each row becomes a String[5] holding Status, ErrorCode, ErrorToShow,
                    // ErrorStack and Extra, in that order; onPostExecute reads indexes 0, 2 and 4.
                    // For example, a table with one row gives a 1x5 array.
                    Histroy_Detail = new String[table.getPropertyCount()][5];
                    for (int a = 0; a < table.getPropertyCount(); a++) {
                        SoapObject objj = (SoapObject) table.getProperty(a);

                        Histroy_Detail[a][0] = objj.getProperty("Status").toString();
                        Histroy_Detail[a][1] = objj.getProperty("ErrorCode").toString();
                        Histroy_Detail[a][2] = objj.getProperty("ErrorToShow").toString();
                        Histroy_Detail[a][3] = objj.getProperty("ErrorStack").toString();
                        Histroy_Detail[a][4] = objj.getProperty("Extra").toString();
                    }
                }
            } catch (Exception e) {
                String error = e.toString();
                String errStr = className + "|" + "GetJobs_History" + "|" + "doInBackground" + params.toString() + error;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(className + "|" + "GetJobs_History" + "|" + "doInBackground", params.toString(), error);
                e.printStackTrace();
            }
            return Histroy_Detail;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Shown on the main thread before doInBackground starts and kept up until the task
                // ends or is cancelled.
                dialog.setMessage("Logging you in RideApp, Please wait");
                dialog.show();
            } catch (Exception e) {
                String error = e.toString();
                String errStr = className + "|" + "GetJobs_History" + "|" + "onPreExecute" + " " + error;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(className + "|" + "GetJobs_History" + "|" + "onPreExecute", " ", error);
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                String error = e.toString();
                String errStr = className + "|" + "GetJobs_History" + "|" + "onCancelled" + " " + error;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(className + "|" + "GetJobs_History" + "|" + "onCancelled", " ", error);
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String[][] Histroy_Detail) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                String error = e.toString();
                String errStr = className + "|" + "GetJobs_History" + "|" + "onPostExecute" + " " + error;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(className + "|" + "GetJobs_History" + "|" + "onPostExecute", " ", error);
                e.printStackTrace();
            }
            ArrayList<String> result = new ArrayList<>();
            String[] row_str = null;
            try {

                if (Histroy_Detail != null) {

                    // Only row 0 is read: a Status of "1" means success, and any other value shows
                    // that row's ErrorToShow text in a toast.
                    if (Histroy_Detail[0][0].equals("1")) {

                        // the "Extra" column holds all history rows joined by "|~|"
                        result.add(Histroy_Detail[0][4].toString());
                        // split takes a regex, and an unquoted | means alternation, so
                        // Pattern.quote makes the three-character separator literal. For example,
                        // "A|~|B|~|C" becomes ["A", "B", "C"], and 3 is passed as the row count.
                        row_str = result.get(0).toString().split(Pattern.quote("|~|"));
                        
                        try {
                            for (int n = 0; n < row_str.length; n++) {

                                // The adapter gets the activity context, the row strings and their
                                // count.
                                listView.setAdapter(new CustomListView(context, row_str, row_str.length));
                            }
                        } catch (Exception e) {
                            String error = e.toString();
                            String errStr = className + "|" + "GetJobs_History" + "|" + "onPostExecute" + row_str.toString() + error;
                            FirebaseCrash.log(errStr);
                            FirebaseCrash.report(e);
                            ErrorLog.errorLog(className + "|" + "GetJobs_History" + "|" + "onPostExecute", row_str.toString(), error);
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(HistoryFragment.this,Histroy_Detail[0][2], Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A null result, meaning no table or a failed request, shows a toast instead
                    // of a list.
                    Toast.makeText(HistoryFragment.this,"No Histroy", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                String error = e.toString();
                String errStr = className + "|" + "GetJobs_History" + "|" + "onPostExecute" + Histroy_Detail.toString() + error;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(className + "|" + "GetJobs_History" + "|" + "onPostExecute", Histroy_Detail.toString(), error);
                e.printStackTrace();
            }

        }
    }

}
