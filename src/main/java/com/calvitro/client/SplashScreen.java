/*
 * Runs the launch screen: each resume fetches remote config values, copies them into the
 * MyApplication object, then checks that a mobile or Wi-Fi link is up and that the configured
 * network access host resolves. When online, VersionChecker reads the app's store page in the
 * background and compares the listed version with the installed one. A mismatch with the
 * force-update flag set to "1" opens the store listing; otherwise the SignalR and GPS services
 * start and Signin opens with the launch intent's data. When there is no link, a dialog reveals
 * retry and call buttons: retry reruns the same sequence, and call dials the stored call center
 * number.
 */
package com.calvitro.client;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calvitro.client.bll.GPSService;
import com.calvitro.client.bll.MyApplication;
import com.calvitro.client.bll.SignalRService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.net.InetAddress;
import java.util.concurrent.ExecutionException;

import org.jsoup.Jsoup;

public class SplashScreen extends AppCompatActivity {
    private static final String WELCOME_MESSAGE_CAPS_KEY = "welcome_message_caps";
    private static final String LOADING_PHRASE_CONFIG_KEY = "loading_phrase";

    /**
     * Remote config keys read in applyRemoteConfig; each value is copied as a string to the
     * matching MyApplication setter.
     */
    private static final String End_URL_Client_Dev_KEY = "End_URL_Client_Dev";
    private static final String END_URL_CLIENT_KEY = "End_URL_Client";
    private static final String VERIFICATION_SMS_SOURCE_NUMBER_KEY = "Verification_SMS_Source_Number";
    private static final String UPDATE_LOCATION_TIME_CLIENT_KEY = "Update_Location_Time_Client";

    private static final String NETWORK_ACCESS_CHECK_URL_KEY = "Network_Access_Check_URL";
    private static final String CALL_CENTER_NUMBER_KEY = "Call_Center_Number";
    private static final String CLIENT_APP_FORCE_UPDATE_KEY = "Client_App_Force_Update";
    private static final String AUTO_LOGIN_KEY = "Auto_Login";
    private static final String Signal_R_Client_URL_KEY = "Signal_R_Client_URL";
    private static final String Signal_R_Client_URL_DEV_KEY = "Signal_R_Client_URL_DEV";

    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    String className= "SplashScreen";
    /**
     * Reassigned in firebaceConfig; the fetch callbacks and applyRemoteConfig read values through
     * this field.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    /**
     * Set by applyRemoteConfig from the link state and the host lookup; the version check runs
     * only when it is true.
     */
    boolean connected = false;
    Button btnRetry, btnCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags hide the status bar and let the layout draw beneath it, giving a fullscreen
        // splash.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
        btnRetry = (Button) findViewById(R.id.btnRetry);
        btnCall = (Button) findViewById(R.id.btnCall);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Retry reruns the whole fetch, apply and connectivity sequence, not only the
                // network check.
                firebaceConfig();
            }
        });
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is the value stored by the latest applyRemoteConfig run.
                makingcall(((MyApplication) getApplication()).getCall_Center_Number().toString());

            }
        });
    }
    /**
     * Dials with ACTION_CALL, which places the call without showing the dialer first, but only if
     * CALL_PHONE is already granted; otherwise nothing happens and no permission is requested
     * here. Any exception is sent to crash reporting and ErrorLog, tagged with the method name and
     * the number.
     */
    public void makingcall(String Number) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + Number));
            Log.i("Inside Intent", "Now Make Call");
            Intent.createChooser(callIntent, "Call Done....");
            // NEW_TASK starts the call activity in its own task.
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(callIntent);
            }
        } catch (Exception ex) {
            String ErrorText = ex.toString();
            String Method = className + "|makingcall";
            String ParamList = Number.toString();
            String AllErrorText = Method + ParamList + ErrorText;
            FirebaseCrash.log(AllErrorText);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(Method, ParamList, ErrorText);
            ex.printStackTrace();
        }
    }
    /**
     * Fetches remote config and applies the result from the completion listener. The listener is
     * bound to this activity, so it runs on the main thread and is dropped if the activity stops
     * before the fetch ends.
     */
    public void firebaceConfig()
    {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();


        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();

        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        // The XML defaults back each key, so getString returns a value even before any fetch
        // succeeds.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        // A zero expiration treats any cached values as stale, so each call asks the server for
        // fresh values.
        long cacheExpiration = 0;
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Fetched values take effect only once activated; after a failed fetch the
                        // previously active values or the defaults stay in place.
                        if (task.isSuccessful()) {
                            mFirebaseRemoteConfig.activateFetched();

                        }
                        // Runs on success and failure alike, so the launch always goes on with
                        // whatever values are active.
                        applyRemoteConfig();
                    }
                })
            .addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                }
            });

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        firebaceConfig();

    }

    /**
     * Must run after activation so the getters see the fetched values. The online path blocks the
     * main thread on the host lookup before starting VersionChecker; the offline path shows the
     * dialog instead.
     */
    private void applyRemoteConfig() {
        String endurl = mFirebaseRemoteConfig.getString(END_URL_CLIENT_KEY);
        String Update_Location_Time = mFirebaseRemoteConfig.getString(UPDATE_LOCATION_TIME_CLIENT_KEY);
        String Verification_SMS_Source_Number = mFirebaseRemoteConfig.getString(VERIFICATION_SMS_SOURCE_NUMBER_KEY);


        String Network_Access_Check_URL = mFirebaseRemoteConfig.getString(NETWORK_ACCESS_CHECK_URL_KEY);
        String Call_Center_Number = mFirebaseRemoteConfig.getString(CALL_CENTER_NUMBER_KEY);
        String Client_App_Force_Update = mFirebaseRemoteConfig.getString(CLIENT_APP_FORCE_UPDATE_KEY);
        String Auto_Login = mFirebaseRemoteConfig.getString(AUTO_LOGIN_KEY);
        String End_URL_Client_Dev = mFirebaseRemoteConfig.getString(End_URL_Client_Dev_KEY);
        String Signal_R_Client_URL = mFirebaseRemoteConfig.getString(Signal_R_Client_URL_KEY);
        String Signal_R_Client_URL_Dev = mFirebaseRemoteConfig.getString(Signal_R_Client_URL_DEV_KEY);


        ((MyApplication) this.getApplication()).setEnd_URL(endurl);
        ((MyApplication) this.getApplication()).setUpdate_Location_Time_client(Update_Location_Time);
        ((MyApplication) this.getApplication()).setVerification_SMS_Source_Number(Verification_SMS_Source_Number);

        ((MyApplication) this.getApplication()).setNetwork_Access_URL(Network_Access_Check_URL);
        ((MyApplication) this.getApplication()).setCall_Center_Number(Call_Center_Number);
        ((MyApplication) this.getApplication()).setClient_App_Force_Update(Client_App_Force_Update);
        ((MyApplication) this.getApplication()).setAuto_Login(Auto_Login);
        ((MyApplication) this.getApplication()).setEnd_URL_Client_Dev(End_URL_Client_Dev);
        ((MyApplication) this.getApplication()).setSignal_R_Client(Signal_R_Client_URL);
        ((MyApplication) this.getApplication()).setSignal_R_Client_Dev(Signal_R_Client_URL_Dev);
        ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the mobile and Wi-Fi types count; any other connected type takes the
        // no-connection branch. A type the device lacks (a Wi-Fi-only tablet has no mobile radio)
        // gives no info.
        NetworkInfo mobileInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifiInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Each run checks anew, so a later run without network or lookup does not go on as online.
        connected = false;
        // Example: Wi-Fi connected with mobile disconnected passes this test, and the host lookup
        // then decides the connected flag.
        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
            try {
                // Blocks until the host lookup of the network access URL finishes
                if (new networkCkeck().execute().get()) {
                    connected = true;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog's title is "Close" and its message is the no-connection text.
            builder.setMessage("No Internet Connection").setTitle("Close");

            AlertDialog dialog = builder.create();
            // OK only reveals the retry and call layout; it does not close the activity.
            builder.setPositiveButton("Ok", new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {

                                LinearLayout llButton = (LinearLayout) findViewById(R.id.Layout_button);
                                llButton.setVisibility(View.VISIBLE);
                            } catch (Exception ex) {
                                String ErrorText = ex.toString();
                                String Method = className + "|onCreate|setPositiveButton";
                                String ParamList = " ";
                                String AllErrorText = Method + ParamList + ErrorText;
                                FirebaseCrash.log(AllErrorText);
                                FirebaseCrash.report(ex);
                                ErrorLog.errorLog(Method, ParamList, ErrorText);
                                ex.printStackTrace();
                            }
                        }
                    });

            // Built again after the button is added, since the dialog created earlier lacks the OK
            // button.
            dialog = builder.create();
            dialog.show();
        }

        try {
            // Runs only after a successful lookup; VersionChecker then chooses between the store
            // and Signin.
            if (connected) {
                VersionChecker versionChecker = new VersionChecker();
                versionChecker.execute();
            }
        } catch (Exception ex) {
            String ErrorText = ex.toString();
            String Method = className + "|onCreate";
            String ParamList = " ";
            FirebaseCrash.log(Method + ParamList + ErrorText);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(Method, ParamList, ErrorText);

        }

    }
    /**
     * Resolves the host held as the network access URL and reports true when an address string
     * comes back. Any exception, such as an unresolvable host, yields false. applyRemoteConfig
     * waits on it with get(), so its result sets the connected flag.
     */
    public class networkCkeck extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... argv) {

            boolean bNetwork = false;

            try {
                String ipAddr = InetAddress.getByName(((MyApplication) getApplication()).getNetwork_Access_URL()).getHostAddress();
                if(!ipAddr.equals(""))
                {
                    bNetwork = true;
                }
                else if(ipAddr.equals(""))
                {
                    bNetwork = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                bNetwork = false;
            }

            return bNetwork;

        }
    }
    /**
     * Downloads the app's English store page with a 30 second timeout and takes the own text of
     * the first element whose itemprop is softwareVersion as the store version. onPostExecute
     * compares it with the installed versionName on the main thread.
     */
    public class VersionChecker extends AsyncTask<String, String, String> {

        String newVersion;

        @Override
        protected String doInBackground(String... params) {
            try {
                // first() returns null when no element matches, so ownText throws and the catch
                // leaves newVersion null.
                newVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en").timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com").get().select("div[itemprop=softwareVersion]").first()
                        .ownText();

            } catch (Exception e) {
                String ErrorText = e.toString();
                String Method = className + "|VersionChecker|doInBackground";
                String ParamList = params.toString();
                String AllErrorText = Method + ParamList + ErrorText;
                FirebaseCrash.log(AllErrorText);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(Method, ParamList, ErrorText);
                e.printStackTrace();
            }
            // When the page cannot be read or shows no version, newVersion stays null and null
            // reaches onPostExecute.
            return newVersion;
        }

        @Override
        protected void onPostExecute(String s) {
            PackageInfo pInfo = null;

            try {
                // Reads the installed package for its versionName; a flags value of 0 asks for no
                // extra package details.
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            } catch (PackageManager.NameNotFoundException e) {
                String ErrorText = e.toString();
                String Method = className + "|VersionChecker|onPostExecute";
                String ParamList = pInfo.toString();
                String AllErrorText = Method + ParamList + ErrorText;
                FirebaseCrash.log(AllErrorText);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(Method, ParamList, ErrorText);
                e.printStackTrace();
            }
            try {
                String AppVersion = pInfo.versionName;


                // Any difference in the text counts, not only a newer version. For example, "1.2"
                // against "1.2.0" forces the update when the flag is "1". An unknown version (null
                // s) is not known to differ, so Signin opens.
                if (s != null && !s.equals(AppVersion) && ((MyApplication) getApplication()).getClient_App_Force_Update().toString().equals("1")) {
                    String appPackageName = getPackageName();
                    try {
                        // The market scheme opens the store app; when nothing handles it, the
                        // catch falls back to the web listing. The splash stays open beneath, so
                        // coming back reruns both checks.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        String ErrorText = anfe.toString();
                        String Method = className + "|onCreategetPackageName|Intent";
                        String ParamList = appPackageName.toString();
                        String AllErrorText = Method + ParamList + ErrorText;
                        FirebaseCrash.log(AllErrorText);
                        FirebaseCrash.report(anfe);
                        ErrorLog.errorLog(Method, ParamList, ErrorText);
                        // If nothing handles this web URL either, the exception reaches the outer
                        // catch and is logged there.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                } else {

                    // Both services start before Signin. Signin receives the URI the app was
                    // launched with, if any.
                    startService(new Intent(SplashScreen.this, SignalRService.class));
                    startService(new Intent(SplashScreen.this,GPSService.class));
                    Intent intent = new Intent(SplashScreen.this, Signin.class);
                    intent.setData(getIntent().getData());
                    startActivity(intent);
                    // finish removes the splash from the back stack, so pressing back in Signin
                    // does not return here.
                    finish();


                }

            } catch (Exception e) {
                String ErrorText = e.toString();
                String Method = className + "|VersionChecker|onPostExecute";
                String ParamList = "";
                String AllErrorText = Method + ParamList + ErrorText;
                FirebaseCrash.log(AllErrorText);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(Method, ParamList, ErrorText);
                e.printStackTrace();
            }
        }
    }
}
