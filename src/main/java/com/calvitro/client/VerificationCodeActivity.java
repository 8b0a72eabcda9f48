/*
 * Runs the code-check step of sign-up. The screen reads the sign-up details for one of three
 * sources ("mobile", "Gmail" or "Fmail") from the launching Intent and lets the user type the code
 * they received, which is checked with the server's verifyOTP SOAP operation. When the server
 * answers with status "1", the sign-up task for that source posts the held details to its own SOAP
 * operation. On success the Gmail and Fmail paths save the returned account into the "loginPrefs"
 * preferences and the application object and then open the main screen, while the mobile path
 * sends the user to sign in. Each network call runs in an AsyncTask that shows a progress dialog,
 * builds the request from a parameter map and turns the first table of the reply into rows of five
 * strings.
 */
package com.calvitro.client;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calvitro.client.bll.MyApplication;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.crash.FirebaseCrash;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Implements OnConnectionFailedListener because enableAutoManage in onCreate takes this activity
 * as its failure listener; the callback below is empty.
 */
public class VerificationCodeActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    private EditText edtVerificationCode;
    Button btnVerify, btnVerificationActivityCancel;
    /**
     * DeviceID and IMSI start as empty strings, so the sign-up tasks still get a string when the
     * phone-state permission is missing. OS_Version holds the SDK level as text.
     */
    String DeviceID = "", IMSI = "", OS_Version, verificationCode;
    /**
     * Filled from PackageInfo.versionCode in onCreate and sent as text in the "verCode" parameter
     * of every sign-up request.
     */
    int verCode;
    /**
     * Used by the "mobile" source. signupTimeout is also filled for the other two sources and
     * gives the code's validity period in milliseconds, parsed in onCreate.
     */
    String signupSource, signupName, signupEmail, signupPassword, signupMobileNumber, signupRefCode, AppVersion,signupTimeout;
    /**
     * Filled only when the source is "Gmail"; otherwise these stay null.
     */
    String GmailsignupName, GmailsignupEmail,GmailsignupID, GmailsignupMobileNumber, GmailsignupRefCode,GmailprofilePic;
    /**
     * Filled only when the source is "Fmail", including the token id and expiry that only the
     * Facebook sign-up request sends.
     */
    String FacebooksignupName, FacebooksignupEmail,FacebooksignupID,FacebooktokenID,FacebooktokenExpire, FacebooksignupMobileNumber, FacebooksignupRefCode,FacebookprofilePic;
    private GoogleApiClient googleApiClient;

    /**
     * This is set in onStart and cleared in onDestroy, so instance() returns the most recently
     * started VerificationCodeActivity that still exists, or null.
     */
    private static VerificationCodeActivity verificationCodeActivity ;

    /**
     * Prefix of the method label passed to every log call, for example
     * "VerificationCodeActivity|verify_OTP|onPreExecute".
     */
    String className = "VerificationCodeActivity";

    PackageInfo pInfo = null;
    /**
     * Static, so one value is shared by every instance and outlives the activity. onCreate sets it
     * to false, and the delayed runnable sets it back to true once the timeout has passed.
     */
    public static boolean isTimeOut = true;
    /**
     * Built during field initialisation on the main thread, so the runnables posted to it run on
     * the UI thread and may touch views.
     */
    Handler handler = new Handler();

    /**
     * An instance method that reads the static flag, so any instance returns the same value.
     */
    public boolean isTimeOut() {
        return isTimeOut;
    }

    /**
     * Writes the static flag, which affects every instance and not only this one.
     */
    public void setIsTimeOut(boolean timeOut) {
        isTimeOut = timeOut;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_code);

        // The view ids are used as spelled in the layout, so they must match its resource names
        // exactly.
        edtVerificationCode = (EditText) findViewById(R.id.edtVerfificationCode);
        btnVerify = (Button) findViewById(R.id.btnVerfiy);
        btnVerificationActivityCancel = (Button)findViewById(R.id.btnVerificationActivityCancel);

        // The source string decides which extras are read here and, later, which verify and
        // sign-up branch runs. The match is exact and case-sensitive: any other value fills no
        // fields, and the verify button then only shows the "Please enter your code" toast.
        signupSource = getIntent().getStringExtra("SignupSource");
        if(signupSource.equals("mobile")) {
            signupName = getIntent().getStringExtra("SignupName");
            signupEmail = getIntent().getStringExtra("SignupEmail");
            signupPassword = getIntent().getStringExtra("SignupPassword");
            signupMobileNumber = getIntent().getStringExtra("SignupMobileNumber");
            signupRefCode = getIntent().getStringExtra("SignupRefCode");
            // The same "Timeout_val" extra is read in all three branches, because the delayed
            // runnable at the end of onCreate parses it whatever the source is.
            signupTimeout = getIntent().getStringExtra("Timeout_val");

        }
         // These are separate ifs rather than else-ifs, but the three literals differ, so at most
         // one branch runs.
         if(signupSource.equals("Gmail")){
            GmailsignupName = getIntent().getStringExtra("GmailSignupName");
            GmailsignupEmail = getIntent().getStringExtra("GmailSignupEmail");
            GmailsignupMobileNumber = getIntent().getStringExtra("GmailSignupMobileNumber");
            GmailsignupRefCode = getIntent().getStringExtra("GmailSignupRefCode");
            GmailsignupID = getIntent().getStringExtra("GmailSignupID");
            signupTimeout = getIntent().getStringExtra("Timeout_val");
            GmailprofilePic = getIntent().getStringExtra("GmailProfilePic");
        }
         if(signupSource.equals("Fmail")){
            FacebooksignupName = getIntent().getStringExtra("FacebookSignupName");
            FacebooksignupEmail = getIntent().getStringExtra("FacebookSignupEmail");
            FacebooksignupMobileNumber = getIntent().getStringExtra("FacebookSignupMobileNumber");
            FacebooksignupRefCode = getIntent().getStringExtra("FacebookSignupRefCode");
            FacebooksignupID = getIntent().getStringExtra("FacebookSignupID");
             FacebooktokenID = getIntent().getStringExtra("FacebookSignupToken");
             FacebooktokenExpire = getIntent().getStringExtra("FacebookSignupTokenExpire");
            signupTimeout = getIntent().getStringExtra("Timeout_val");
             FacebookprofilePic = getIntent().getStringExtra("FacebookProfilePic");
        }


        // The version name and code read here go into every sign-up request as the AppVersion and
        // verCode parameters.
        try {
            pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppVersion = pInfo.versionName;
        verCode = pInfo.versionCode;
        // The service is fetched whatever the permission state, but it is only queried inside the
        // permission check below.
        TelephonyManager mngr = (TelephonyManager) getSystemService(getApplicationContext().TELEPHONY_SERVICE);
        // The device ID and IMSI are read only when READ_PHONE_STATE is already granted; without
        // it, or without a SIM, they stay empty. No permission request is made from this screen.
        if (ActivityCompat.checkSelfPermission(VerificationCodeActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            DeviceID = mngr.getDeviceId();
            // Also stored in the static ErrorLog.Device_ID field, so code that reads that field
            // sees the same device id.
            ErrorLog.Device_ID = DeviceID;
            // getSubscriberId can return null, for example when there is no SIM. The empty-string
            // fallback keeps IMSI non-null, because the sign-up tasks call toString() on every
            // argument they receive.
            IMSI = mngr.getSubscriberId() == null ? "" : mngr.getSubscriberId();
        }
            // Holds the SDK level, for example "23" on Android 6.0. It is sent in the "OS_Model"
            // parameter, while the "OS" parameter gets the literal "Android".
            OS_Version = String.valueOf(Build.VERSION.SDK_INT);
            
            btnVerify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The code is read when the button is tapped. An empty field, or a source that
                    // matches none of the three values, falls through to the toast.
                    verificationCode = edtVerificationCode.getText().toString();
                    if (signupSource.equals("mobile") && !verificationCode.isEmpty()) {
                        // The arguments are positional: mobile number, code, source, email.
                        // verify_OTP.doInBackground maps them by index, so this order must stay
                        // the same in all three calls.
                        new verify_OTP().execute(signupMobileNumber, verificationCode,"mobile",signupEmail);
                    } else if (signupSource.equals("Gmail") && !verificationCode.isEmpty()) {
                        // The Gmail path sends its own mobile number and email fields, with the
                        // source literal "Gmail" passed in the third position.
                        new verify_OTP().execute(GmailsignupMobileNumber, verificationCode,"Gmail",GmailsignupEmail);
                    } else if (signupSource.equals("Fmail") && !verificationCode.isEmpty()) {
                        new verify_OTP().execute(FacebooksignupMobileNumber, verificationCode,"Fmail",FacebooksignupEmail);
                    }
                    else {
                        Toast.makeText(VerificationCodeActivity.this, "Please enter your code", Toast.LENGTH_LONG).show();
                    }
                }
            });


            // The Google sign-in options ask for the email scope. In this screen the client built
            // from them is used only so the cancel button can sign out of Google.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();

            // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
            // reports connection failures to onConnectionFailed below.
            googleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            btnVerificationActivityCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel signs out of both Facebook and Google, whichever source started this
                    // screen, and then opens the sign-in screen.
                    LoginManager.getInstance().logOut();
                    // The sign-out result is ignored by the empty callback. The sign-in screen
                    // starts right away and does not wait for sign-out to finish.
                    Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                        }
                    });
                    // This activity is not finished here, so it stays on the back stack under the
                    // sign-in screen.
                    Intent it = new Intent(VerificationCodeActivity.this, Signin.class);
                    startActivity(it);
                }
            });

            // The code is valid for Time-out period
            isTimeOut = false;
            // Runs once after the delay parsed from signupTimeout, for example "120000" gives two
            // minutes. It sets the static flag back to true and enables the input and both
            // buttons. Integer.parseInt throws NumberFormatException on a null or non-numeric
            // extra, and onCreate does not catch that.
            handler.postDelayed(new Runnable() { public void run() {
                try {
                    // Removes every pending callback and message on this handler, not only this
                    // runnable.
                    handler.removeCallbacksAndMessages(null);
                    isTimeOut = true;
                    edtVerificationCode.setEnabled(true);
                    btnVerify.setEnabled(true);
                    btnVerificationActivityCancel.setEnabled(true);
                } catch (Exception ex) {
                    // Each catch block in this file builds the same three parts, a method label,
                    // parameters and the exception text. It sends them to Firebase crash logging
                    // and to ErrorLog.errorLog, and does not rethrow.
                    String LogText = ex.toString();
                    String LogMethod = className + "|onCreate|run";
                    String LogParameters = " ";
                    String errStr = LogMethod + LogParameters + LogText;
                    FirebaseCrash.log(errStr);
                    FirebaseCrash.report(ex);
                    ErrorLog.errorLog(LogMethod,LogParameters,LogText);
                    ex.printStackTrace();
                }
            }}, Integer.parseInt(signupTimeout));
    }

    /**
     * Back does nothing, so the user leaves this screen only through the cancel button or a
     * sign-up result that opens another screen.
     */
    public void onBackPressed() {
        // Do nothing
    }

    /**
     * This returns the static reference set in onStart, which can point at an activity that has
     * since stopped but not one that is destroyed.
     */
    public static VerificationCodeActivity instance() {
        return VerificationCodeActivity.verificationCodeActivity;
    }

    /**
     * Writes a code into the field and enables it and the verify button, but not the cancel
     * button. It touches views, so callers must run it on the main thread.
     */
    public void updateEditText(String code) {
        edtVerificationCode.setText(code);
        edtVerificationCode.setEnabled(true);
        btnVerify.setEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the identity check in onDestroy, so instance() can return a stopped activity
        // but never a destroyed one.
        VerificationCodeActivity.verificationCodeActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check stops an older instance that is destroyed after a newer one started
        // from clearing the newer one's reference.
        if (VerificationCodeActivity.verificationCodeActivity == this) {
            VerificationCodeActivity.verificationCodeActivity = null;
        }
    }

    /**
     * Required by enableAutoManage. Connection failures are ignored here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
    
    /**
     * Sends the typed code to the verifyOTP operation. On a status of "1" it starts the sign-up
     * task that matches signupSource; otherwise it shows a server message or a retry toast. It
     * expects four string arguments in the order given by the click handler.
     */
    private class verify_OTP extends AsyncTask<String, Void, String[][]> {
        //Progress dialog
        private ProgressDialog dialog = new ProgressDialog(VerificationCodeActivity.this);

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground. A failure to show the dialog is logged,
            // and the request still runs.
            try {
                dialog.setMessage("Please wait...");
                dialog.show();
            } catch (Exception ex) {
                String LogText = ex.toString();
                String LogMethod = className + "|verify_OTP|onPreExecute";
                String LogParameters = " ";
                String errStr = LogMethod + LogParameters + LogText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(LogMethod,LogParameters,LogText);
                ex.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
                String LogText = ex.toString();
                String LogMethod = className + "|verify_OTP|onCancelled";
                String LogParameters = " ";
                String errStr = LogMethod + LogParameters + LogText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(LogMethod,LogParameters,LogText);
                ex.printStackTrace();
            }
        }

        /**
         * Returns a rows-by-five array of reply columns, or null when the reply's data set is
         * empty or any step throws, including a failed network call.
         */
        protected String[][] doInBackground(final String... args) {
            String[][] history = null;
            try {

                /////////////////////////////////// SOAP Code start //////////////////////////
                HashMap<String, Object> PARAMETERS = new HashMap<String, Object>() ;
                // The keys are the SOAP parameter names. All four args must be non-null, because
                // toString() is called on each of them.
                PARAMETERS.put("MobileNumber", args[0].toString()) ;
                PARAMETERS.put("OTP_Code", args[1].toString()) ;
                PARAMETERS.put("SignupSource", args[2].toString()) ;
                PARAMETERS.put("Email", args[3].toString()) ;


                String SOAP_ACTION = "http://tempuri.org/verifyOTP";
                String OPERATION_NAME = "verifyOTP";
                String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
                // The endpoint comes from the application object at call time, so every task in
                // this file posts to the same address.
                String SOAP_ADDRESS = ((MyApplication) getApplication()).getEnd_URL();
                SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
                // HashMap iteration order, not put order, decides the order of properties in the
                // request, so the request depends on the service matching parameters by name.
                Iterator<?> iterator = PARAMETERS.entrySet().iterator();
                while (iterator.hasNext()) {
                    @SuppressWarnings("rawtypes")
                    Map.Entry mentry = (Map.Entry)iterator.next();
                    PropertyInfo pi=new PropertyInfo();
                    pi.setName(mentry.getKey().toString());
                    pi.setValue(mentry.getValue());
                    // The declared type follows the value's class. Every value put here is a
                    // String, so the String branch runs; a null value fits no branch and its type
                    // is left unset.
                    if (mentry.getValue() instanceof Integer){
                        pi.setType(Integer.class);
                    }
                    else if (mentry.getValue() instanceof String){
                        pi.setType(String.class);
                    }
                    else if (mentry.getValue() instanceof Double){
                        pi.setType(Double.class);
                    }
                    Request.addProperty(pi);

                }
                // SOAP 1.1 envelope. Setting dotNet on it is the ksoap2 option for services that
                // expect .NET-style namespaced parameters.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(Request);
                HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);
                SoapObject resSOAP = null;
                // A failed call is logged here and not rethrown, so resSOAP stays null. The
                // getProperty call below then throws, the outer catch logs that, and the task
                // returns null.
                try {
                    httpTransport.call(SOAP_ACTION, envelope);
                    resSOAP = (SoapObject) envelope.getResponse();

                } catch (Exception ex) {
                    String LogText = ex.toString();
                    String LogMethod = className + "|verify_OTP|doInBackground";
                    String LogParameters = SOAP_ACTION.toString() + "|" + envelope.toString();
                    FirebaseCrash.log(LogMethod + LogParameters + LogText);
                    FirebaseCrash.report(ex);
                    ErrorLog.errorLog(LogMethod,LogParameters,LogText);
                    ex.printStackTrace();
                }

                // Reads the reply's layout: property 1 of the response is the data set, its
                // property 0 is the table, and each child of the table is a row. For a reply with
                // one row, history becomes a 1×5 array.
                SoapObject SOAP_DataSet = (SoapObject) resSOAP.getProperty(1);
                // An empty data set leaves history null, which onPostExecute reports as "Please
                // try again.".
                if (SOAP_DataSet.getPropertyCount() > 0) {
                    SoapObject SOAP_DataTable = (SoapObject) SOAP_DataSet.getProperty(0);
                    // One row per table child, with five fixed columns in the order Status,
                    // ErrorCode, ErrorToShow, ErrorStack, Extra. onPostExecute reads them by these
                    // indices.
                    history = new String[SOAP_DataTable.getPropertyCount()][5];
                    for(int i = 0; i < SOAP_DataTable.getPropertyCount(); i++){
                        SoapObject SOAP_Data = (SoapObject) SOAP_DataTable.getProperty(i);

                        // For loop to store data from Soap object into data table OBJECT
                        history[i][0]= SOAP_Data.getProperty("Status").toString();
                        // getProperty by name throws if a column is missing from a row, which the
                        // outer catch turns into a null result.
                        history[i][1]= SOAP_Data.getProperty("ErrorCode").toString();
                        history[i][2]= SOAP_Data.getProperty("ErrorToShow").toString();
                        history[i][3]= SOAP_Data.getProperty("ErrorStack").toString();
                        history[i][4]= SOAP_Data.getProperty("Extra").toString();
                    }
                }
                /////////////////////////////////// SOAP Code end //////////////////////////
            } catch (Exception ex) {
                String LogText = ex.toString();
                String LogMethod = className + "|verify_OTP|doInBackground";
                String LogParameters = args.toString();
                FirebaseCrash.log(LogMethod + LogParameters + LogText);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(LogMethod,LogParameters,LogText);
                ex.printStackTrace();
            }
            return history;
        }

        ////////////////////////////////// after getting response from server this function is being allocated //////////////////////////////////////////
        @Override
        protected void onPostExecute(String[][] history_Detail) {
            // Dismissing the dialog has its own try, so a failure there does not stop the result
            // from being handled below.
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
                String LogText = ex.toString();
                String LogMethod = className + "|verify_OTP|onPostExecute";
                String LogParameters = " ";
                String errStr = LogMethod + LogParameters + LogText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(LogMethod,LogParameters,LogText);
                ex.printStackTrace();
            }
            try{
                if(history_Detail!=null){
                    // Only the first row's Status is checked. "1" starts sign-up; any other value
                    // shows that row's ErrorToShow text, column 2.
                    if(history_Detail[0][0].equals("1")) {
                        // Disables the code field so the code cannot be changed while the sign-up
                        // request runs.
                        edtVerificationCode.setEnabled(false);
                        if(signupSource.equals("mobile")){
                            // Thirteen positional arguments that do_Sign_Up maps by index 0 to 12.
                            // The latitude and longitude from the application object go in last.
                            new do_Sign_Up().execute(signupName, signupEmail, signupPassword, signupMobileNumber, signupRefCode,AppVersion,String.valueOf(verCode),DeviceID,IMSI,"Android",OS_Version,((MyApplication) getApplication()).getCurrent_Lat(),((MyApplication) getApplication()).getCurrent_Lon());
                        }
                        else if(signupSource.equals("Gmail")){
                            // Same layout as the mobile call, except that the Google user id takes
                            // the password's place at index 2.
                            new do_Gmail_SignUp().execute(GmailsignupName, GmailsignupEmail, GmailsignupID, GmailsignupMobileNumber, GmailsignupRefCode,AppVersion,String.valueOf(verCode),DeviceID,IMSI,"Android",OS_Version,((MyApplication) getApplication()).getCurrent_Lat(),((MyApplication) getApplication()).getCurrent_Lon());
                        }
                        else if(signupSource.equals("Fmail")){
                            // Fifteen arguments: the token id and expiry come right after the
                            // referral code, so every later index is two higher than in the other
                            // two tasks.
                            new do_Facebook_SignUp().execute(FacebooksignupName, FacebooksignupEmail, FacebooksignupID, FacebooksignupMobileNumber, FacebooksignupRefCode,FacebooktokenID,FacebooktokenExpire,AppVersion,String.valueOf(verCode),DeviceID,IMSI,"Android",OS_Version,((MyApplication) getApplication()).getCurrent_Lat(),((MyApplication) getApplication()).getCurrent_Lon());
                        }
                    }
                    else{
                        // Shows the server-supplied message. The code field stays enabled, so the
                        // user can correct the code and tap verify again.
                        Toast.makeText(VerificationCodeActivity.this, history_Detail[0][2], Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    Toast.makeText(VerificationCodeActivity.this, "Please try again.", Toast.LENGTH_LONG).show();
                }
            }catch(Exception ex){
                String LogText = ex.toString();
                String LogMethod = className + "|verify_OTP|onPostExecute";
                String LogParameters = history_Detail.toString();
                String errStr = LogMethod + LogParameters + LogText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(LogMethod,LogParameters,LogText);
                ex.printStackTrace();
            }
        }
    }
    /**
     * Posts the mobile sign-up details to the sign_Up operation. On success it shows a dialog that
     * leads to the sign-in screen; nothing is saved locally on this path.
     */
    private class do_Sign_Up extends AsyncTask<String, Void, String[][]> {
        //Progress dialog
        String[][] response_status = null;
        private ProgressDialog dialog = new ProgressDialog(VerificationCodeActivity.this);
        @Override
        protected String[][] doInBackground(final String... args) {
            try {

                //////////////////////  SOAP Start //////////////////////////////////////
                // Create request
                HashMap<String, Object> PARAMETERS = new HashMap<String, Object>() ;
                // The index order here must match the execute call in verify_OTP.onPostExecute:
                // name, email, password, mobile, invite code, then version and device fields.
                PARAMETERS.put("FullName", args[0].toString()) ;
                PARAMETERS.put("Email", args[1].toString()) ;
                PARAMETERS.put("Password", args[2].toString()) ;
                PARAMETERS.put("Mobile", args[3].toString()) ;
                PARAMETERS.put("InviteCode", args[4].toString()) ;
                PARAMETERS.put("AppVersion", args[5].toString()) ;
                PARAMETERS.put("verCode", args[6].toString()) ;
                PARAMETERS.put("IMEI", args[7].toString()) ;
                PARAMETERS.put("IMSI", args[8].toString()) ;
                // "OS" receives the literal "Android" and "OS_Model" the SDK level string built in
                // onCreate.
                PARAMETERS.put("OS", args[9].toString()) ;
                PARAMETERS.put("OS_Model", args[10].toString()) ;
                PARAMETERS.put("Current_Lat", args[11].toString()) ;
                PARAMETERS.put("Current_Lon", args[12].toString()) ;



                String SOAP_ACTION = "http://tempuri.org/sign_Up";
                String OPERATION_NAME = "sign_Up";
                String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
                String SOAP_ADDRESS = ((MyApplication) getApplication()).getEnd_URL();
                SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
                Iterator<?> iterator = PARAMETERS.entrySet().iterator() ;
                while(iterator.hasNext()){
                    @SuppressWarnings("rawtypes")
                    Map.Entry mentry = (Map.Entry)iterator.next();
                    PropertyInfo pi=new PropertyInfo();
                    pi.setName(mentry.getKey().toString());
                    pi.setValue(mentry.getValue());
                    if(mentry.getValue() instanceof Integer){
                        pi.setType(Integer.class);
                    }
                    else if(mentry.getValue() instanceof String){
                        pi.setType(String.class);
                    }
                    else if(mentry.getValue() instanceof Double){
                        pi.setType(Double.class);
                    }
                    Request.addProperty(pi);
                }
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(Request);
                HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);
                SoapObject resSOAP = null;
                try{
                    // As in verify_OTP, a failed call leaves resSOAP null, and the getProperty
                    // below then throws into the outer catch.
                    httpTransport.call(SOAP_ACTION, envelope);
                    resSOAP = (SoapObject) envelope.getResponse();
                }
                catch(Exception ex){
                    String LogText = ex.toString();
                    String LogMethod = className + "|do_Sign_In|doInBackground";
                    String LogParameters = SOAP_ACTION.toString() + "|" + envelope.toString();
                    FirebaseCrash.log(LogMethod + LogParameters + LogText);
                    FirebaseCrash.report(ex);
                    ErrorLog.errorLog(LogMethod, LogParameters, LogText);
                    ex.printStackTrace();
                }

                // Same reply layout as verifyOTP: data set at property 1, table at its property 0,
                // five named columns per row.
                SoapObject SOAP_DataSet = (SoapObject) resSOAP.getProperty(1);
                if(SOAP_DataSet.getPropertyCount() > 0){
                    SoapObject SOAP_DataTable = (SoapObject) SOAP_DataSet.getProperty(0);
                    response_status = new String[SOAP_DataTable.getPropertyCount()] [5];
                    for(int i = 0; i < SOAP_DataTable.getPropertyCount(); i++){
                        SoapObject SOAP_Data = (SoapObject) SOAP_DataTable.getProperty(i);
                        response_status[i][0]= SOAP_Data.getProperty("Status").toString();
                        response_status[i][1]= SOAP_Data.getProperty("ErrorCode").toString();
                        response_status[i][2]= SOAP_Data.getProperty("ErrorToShow").toString();
                        response_status[i][3]= SOAP_Data.getProperty("ErrorStack").toString();
                        response_status[i][4]= SOAP_Data.getProperty("Extra").toString();
                    }
                }
                /////////////////////SOAP End ////////////////////////////////////
                return response_status;
            }
            catch (Exception e1) {
                String LogText = e1.toString();
                String LogMethod = className + "|do_Sign_In|doInBackground";
                String LogParameters = args.toString();
                FirebaseCrash.log(LogMethod + LogParameters + LogText);
                FirebaseCrash.report(e1);
                ErrorLog.errorLog(LogMethod, LogParameters, LogText);
                e1.printStackTrace();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            // Reached only through the catch above, so it returns whatever had been parsed before
            // the failure, usually null.
            return response_status;
        }
        @Override
        protected void onPreExecute() {
            try {
                dialog.setMessage("Please wait...");
                dialog.show();
            } catch (Exception ex) {
                String LogText = ex.toString();
                String LogMethod = className + "|do_Sign_In|onPreExecute";
                String LogParameters = " ";
                String errStr = LogMethod + LogParameters + LogText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(LogMethod, LogParameters, LogText);
                ex.printStackTrace();
            }
        }
        @Override
        protected void onCancelled() {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
                String LogText = ex.toString();
                String LogMethod = className + "|do_Sign_In|onCancelled";
                String LogParameters = " ";
                String errStr = LogMethod + LogParameters + LogText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(LogMethod, LogParameters, LogText);
                ex.printStackTrace();
            }
        }
        @Override
        protected void onPostExecute(final String[][] response_status_dt) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
                String LogText = ex.toString();
                String LogMethod = className + "|do_Sign_In|onPostExecute";
                String LogParameters = " ";
                String errStr = LogMethod + LogParameters + LogText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(LogMethod, LogParameters, LogText);
                ex.printStackTrace();
            }
            try {
                if (response_status_dt != null) {
                    // A status of "1" in the first row means the account was created; any other
                    // value shows that row's ErrorToShow text.
                    if (response_status_dt[0][0].equals("1")) {
                        // The success dialog cannot be cancelled, so its single button is the only
                        // way forward from it.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VerificationCodeActivity.this);
                        alertDialogBuilder.setTitle("Welcome to Awami Sawari");
                        alertDialogBuilder.setMessage("Enjoy your rides with us.")
                                .setCancelable(false)
                                .setPositiveButton("Sign in",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // if this button is clicked
                                        try {
                                            // Opening sign-in and finishing removes this screen
                                            // from the back stack once the account exists.
                                            Intent intent = new Intent(getApplicationContext(), Signin.class);
                                            startActivity(intent);
                                            finish();
                                        } catch (Exception ex) {
                                            String LogText = ex.toString();
                                            String LogMethod = className + "|do_Sign_In|onPostExecute|setPositiveButton";
                                            String LogParameters = " ";
                                            String errStr = LogMethod + LogParameters + LogText;
                                            FirebaseCrash.log(errStr);
                                            FirebaseCrash.report(ex);
                                            ErrorLog.errorLog(LogMethod, LogParameters, LogText);
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show(); // show it
                    }
                    else {
                        // Failure shows the server's message and leaves the user on this screen,
                        // with the code field still disabled from the verify step.
                        Toast.makeText(getApplicationContext(), response_status_dt[0][2], Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A null result comes from an empty data set or any exception in
                    // doInBackground.
                    Toast.makeText(getApplicationContext(), "Internal server error.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                String LogText = ex.toString();
                String LogMethod = className + "|do_Sign_In|onPostExecute";
                String LogParameters = response_status_dt.toString();
                String errStr = LogMethod + LogParameters + LogText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(LogMethod, LogParameters, LogText);
                ex.printStackTrace();
            }
        }
    }
    /**
     * Posts the Google sign-up details to the GoogleSign_Up operation. On success it saves the
     * returned account and opens the main screen; on a failed status it clears the login
     * preferences and opens sign-in.
     */
    private class do_Gmail_SignUp extends AsyncTask<String, Void, String[][]> {
        //Progress dialog
        String[][] response_status = null;
        private ProgressDialog dialog = new ProgressDialog(VerificationCodeActivity.this);
        @Override
        protected String[][] doInBackground(final String... args) {

            try {

                /////////////////////////////////// SOAP Code start //////////////////////////

                HashMap<String, Object> PARAMETERS = new HashMap<String, Object>();
                // Index order must match the Gmail execute call: name, email, Google user id,
                // mobile, invite code, then version and device fields.
                PARAMETERS.put("GoogleName", args[0].toString());
                PARAMETERS.put("Email", args[1].toString());
                PARAMETERS.put("GoogleUserID", args[2].toString());
                PARAMETERS.put("Mobile", args[3].toString());
                PARAMETERS.put("InviteCode", args[4].toString());
                PARAMETERS.put("AppVersion", args[5].toString());
                PARAMETERS.put("verCode", args[6].toString());
                PARAMETERS.put("IMEI", args[7].toString());
                PARAMETERS.put("IMSI", args[8].toString());
                PARAMETERS.put("OS", args[9].toString());
                PARAMETERS.put("OS_Model", args[10].toString());
                PARAMETERS.put("Current_Lat", args[11].toString());
                PARAMETERS.put("Current_Lon", args[12].toString());
                // The profile picture comes from the field, not from args. If the extra was
                // missing it is null, and the type loop below then sets no type for it.
                PARAMETERS.put("GoogleProfilePic", GmailprofilePic);


                String SOAP_ACTION = "http://tempuri.org/GoogleSign_Up";
                String OPERATION_NAME = "GoogleSign_Up";
                String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
                String SOAP_ADDRESS = ((MyApplication) getApplication()).getEnd_URL();
                SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
                Iterator<?> iterator = PARAMETERS.entrySet().iterator();
                while (iterator.hasNext()) {
                    @SuppressWarnings("rawtypes")
                    Map.Entry mentry = (Map.Entry) iterator.next();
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
                    Request.addProperty(pi);
                }
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(Request);
                HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);
                SoapObject resSOAP = null;
                try {
                    httpTransport.call(SOAP_ACTION, envelope);
                    resSOAP = (SoapObject) envelope.getResponse();
                } catch (Exception ex) {
                    String LogText = ex.toString();
                    String LogMethod = className + "|do_Gmail_SignUp|doInBackground";
                    String LogParameters = SOAP_ACTION.toString() + "|" + envelope.toString();
                    FirebaseCrash.log(LogMethod + LogParameters + LogText);
                    FirebaseCrash.report(ex);
                    ErrorLog.errorLog(LogMethod, LogParameters, LogText);
                    ex.printStackTrace();
                }

                // Same reply layout as the other operations; a failed call leaves resSOAP null and
                // ends in the outer catch with a null result.
                SoapObject SOAP_DataSet = (SoapObject) resSOAP.getProperty(1);
                if (SOAP_DataSet.getPropertyCount() > 0) {
                    SoapObject SOAP_DataTable = (SoapObject) SOAP_DataSet.getProperty(0);
                    response_status = new String[SOAP_DataTable.getPropertyCount()][5];
                    for (int i = 0; i < SOAP_DataTable.getPropertyCount(); i++) {
                        SoapObject SOAP_Data = (SoapObject) SOAP_DataTable.getProperty(i);
                        response_status[i][0] = SOAP_Data.getProperty("Status").toString();
                        response_status[i][1] = SOAP_Data.getProperty("ErrorCode").toString();
                        response_status[i][2] = SOAP_Data.getProperty("ErrorToShow").toString();
                        response_status[i][3] = SOAP_Data.getProperty("ErrorStack").toString();
                        response_status[i][4] = SOAP_Data.getProperty("Extra").toString();
                    }
                }
                /////////////////////////////////// SOAP Code end //////////////////////////
                return response_status;
            } catch (Exception e1) {
                String LogText = e1.toString();
                String LogMethod = className + "|do_Gmail_SignUp|doInBackground";
                String LogParameters = args.toString();
                FirebaseCrash.log(LogMethod + LogParameters + LogText);
                FirebaseCrash.report(e1);
                ErrorLog.errorLog(LogMethod, LogParameters, LogText);
                e1.printStackTrace();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            return response_status;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog.setMessage("Please wait...");
                dialog.show();
            } catch (Exception ex) {
                String LogText = ex.toString();
                String LogMethod = className + "|do_Gmail_SignUp|onPreExecute";
                String LogParameters = " ";
                String errStr = LogMethod + LogParameters + LogText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(LogMethod, LogParameters, LogText);
                ex.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
                String LogText = ex.toString();
                String LogMethod = className + "|do_Gmail_SignUp|onCancelled";
                String LogParameters = " ";
                String errStr = LogMethod + LogParameters + LogText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(LogMethod, LogParameters, LogText);
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(final String[][] response_status_dt) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
                String LogText = ex.toString();
                String LogMethod = className + "|do_Gmail_SignUp|onPostExecute";
                String LogParameters = " ";
                String errStr = LogMethod + LogParameters + LogText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(LogMethod, LogParameters, LogText);
                ex.printStackTrace();
            }
            try {
                if (response_status_dt != null) {
                    // Only the first row is used. Status "1" means the account exists and its
                    // details are in the Extra column.
                    if (response_status_dt[0][0].equals("1")) {
                        try {
                            String[] data = response_status_dt[0][4].toString().split(Pattern.quote("|"));
                            // "loginPrefs" is private to the app. The keys written here are the
                            // stored login state, and the failure branch below clears the same
                            // file.
                            SharedPreferences sharedPref = getSharedPreferences("loginPrefs", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            // All puts are staged in one editor and only written by commit, so an
                            // exception before commit saves none of them.
                            editor.putInt("User_LoggedIn", 1);
                            // parseInt throws on a non-numeric id, and fewer than five fields
                            // throws at a later index. Either case happens before commit, so
                            // nothing is saved and the user stays on this screen.
                            editor.putInt("User_ID", Integer.parseInt(data[0]));
                            editor.putString("User_Name", data[1]);
                            editor.putString("User_Email", data[2]);
                            editor.putString("User_Number", data[3]);
                            editor.putString("User_InviteCode", data[4]);
                            editor.putString("User_GmailId",GmailsignupID);
                            // Marks the account as a Gmail sign-in and keeps the Google user id,
                            // next to the fields common to every source.
                            editor.putString("SigninSource","Gmail");
                            editor.putString("User_Picture", GmailprofilePic);
                            // commit writes synchronously, so the saved state is on disk before
                            // the main screen starts.
                            editor.commit();
                            ((MyApplication) getApplication()).setClient_ID(data[0]);
                            ((MyApplication) getApplication()).setClient_Name(data[1]);
                            ((MyApplication) getApplication()).setClient_Email(data[2]);
                            ((MyApplication) getApplication()).setClient_Number(data[3]);
                            ((MyApplication) getApplication()).setClient_InviteCode(data[4]);
                            // The main screen opens and this activity finishes, so back does not
                            // return to code entry.
                            Intent intent = new Intent(getApplicationContext(), Default.class);
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            String LogText = e.toString();
                            String LogMethod = className + "|do_Gmail_SignUp|onPostExecute";
                            String LogParameters = response_status_dt.toString();
                            String errStr = LogMethod + LogParameters + LogText;
                            FirebaseCrash.log(errStr);
                            FirebaseCrash.report(e);
                            ErrorLog.errorLog(LogMethod, LogParameters, LogText);
                            e.printStackTrace();
                        }
                    }
                    else {
                        // On a failed status the message is shown, every key in "loginPrefs" is
                        // removed, not only the ones written above, and sign-in opens without
                        // finishing this activity.
                        Toast.makeText(VerificationCodeActivity.this, response_status_dt[0][2], Toast.LENGTH_LONG).show();
                        SharedPreferences sharedPref = getSharedPreferences("loginPrefs", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.clear();
                        editor.commit();
                        Intent it = new Intent(VerificationCodeActivity.this, Signin.class);
                        startActivity(it);
                    }


                } else {
                    // A null result, from an empty data set or any exception in doInBackground,
                    // only shows a retry toast.
                    Toast.makeText(VerificationCodeActivity.this, "Please Try Again.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                String LogText = ex.toString();
                String LogMethod = className + "|do_Gmail_SignUp|onPostExecute";
                String LogParameters = response_status_dt.toString();
                String errStr = LogMethod + LogParameters + LogText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(LogMethod, LogParameters, LogText);
                ex.printStackTrace();
            }
        }
    }
    /**
     * Posts the Facebook sign-up details, including the access token and its expiry, to the
     * FacebookSign_Up operation. Its result handling mirrors the Gmail task, with
     * Facebook-specific preference keys.
     */
    private class do_Facebook_SignUp extends AsyncTask<String, Void, String[][]> {
        //Progress dialog
        String[][] response_status = null;
        private ProgressDialog dialog = new ProgressDialog(VerificationCodeActivity.this);
        @Override
        protected String[][] doInBackground(final String... args) {

            try {

                /////////////////////////////////// SOAP Code start //////////////////////////
                HashMap<String, Object> PARAMETERS = new HashMap<String, Object>() ;
                // Index order must match the Fmail execute call: name, email, Facebook user id,
                // mobile, invite code, token id, token expiry, then version and device fields.
                PARAMETERS.put("FacebookName", args[0].toString()) ;
                PARAMETERS.put("Email", args[1].toString()) ;
                PARAMETERS.put("FacebookUserID", args[2].toString()) ;
                PARAMETERS.put("Mobile", args[3].toString()) ;
                PARAMETERS.put("InviteCode", args[4].toString()) ;
                // The token fields sit at indices 5 and 6, which moves AppVersion to index 7 and
                // the coordinates to 13 and 14.
                PARAMETERS.put("FacebookTokenID", args[5].toString()) ;
                PARAMETERS.put("FacebookTokenExpiry", args[6].toString()) ;
                PARAMETERS.put("AppVersion", args[7].toString()) ;
                PARAMETERS.put("verCode", args[8].toString()) ;
                PARAMETERS.put("IMEI", args[9].toString()) ;
                PARAMETERS.put("IMSI", args[10].toString()) ;
                PARAMETERS.put("OS", args[11].toString()) ;
                PARAMETERS.put("OS_Model", args[12].toString()) ;
                PARAMETERS.put("Current_Lat", args[13].toString()) ;
                PARAMETERS.put("Current_Lon", args[14].toString()) ;
                // Taken from the field rather than args, like the Gmail picture. A null value gets
                // no declared type in the loop below.
                PARAMETERS.put("FacebookProfilePic", FacebookprofilePic);
                String SOAP_ACTION = "http://tempuri.org/FacebookSign_Up";
                String OPERATION_NAME = "FacebookSign_Up";
                String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
                String SOAP_ADDRESS = ((MyApplication) getApplication()).getEnd_URL();
                SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
                Iterator<?> iterator = PARAMETERS.entrySet().iterator() ;
                while(iterator.hasNext()){
                    @SuppressWarnings("rawtypes")
                    Map.Entry mentry = (Map.Entry)iterator.next();
                    PropertyInfo pi=new PropertyInfo();
                    pi.setName(mentry.getKey().toString());
                    pi.setValue(mentry.getValue());
                    if(mentry.getValue() instanceof Integer){
                        pi.setType(Integer.class);
                    }
                    else if(mentry.getValue() instanceof String){
                        pi.setType(String.class);
                    }
                    else if(mentry.getValue() instanceof Double){
                        pi.setType(Double.class);
                    }
                    Request.addProperty(pi);
                }
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(Request);
                HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);
                SoapObject resSOAP = null;
                try {
                    httpTransport.call(SOAP_ACTION, envelope);
                    resSOAP = (SoapObject) envelope.getResponse();
                } catch (Exception ex) {
                    String LogText = ex.toString();
                    String LogMethod = className + "|do_Facebook_SignUp|doInBackground";
                    String LogParameters = SOAP_ACTION.toString() + "|" + envelope.toString();
                    FirebaseCrash.log(LogMethod + LogParameters + LogText);
                    FirebaseCrash.report(ex);
                    ErrorLog.errorLog(LogMethod,LogParameters,LogText);
                    ex.printStackTrace();
                }

                // Same reply layout as the other operations; a failed call leaves resSOAP null, so
                // the task logs the error and returns null.
                SoapObject SOAP_DataSet = (SoapObject) resSOAP.getProperty(1);
                if (SOAP_DataSet.getPropertyCount() > 0) {
                    SoapObject SOAP_DataTable = (SoapObject) SOAP_DataSet.getProperty(0);
                    response_status = new String[SOAP_DataTable.getPropertyCount()][5];
                    for (int i = 0; i < SOAP_DataTable.getPropertyCount(); i++) {
                        SoapObject SOAP_Data = (SoapObject) SOAP_DataTable.getProperty(i);
                        response_status[i][0] = SOAP_Data.getProperty("Status").toString();
                        response_status[i][1] = SOAP_Data.getProperty("ErrorCode").toString();
                        response_status[i][2] = SOAP_Data.getProperty("ErrorToShow").toString();
                        response_status[i][3] = SOAP_Data.getProperty("ErrorStack").toString();
                        response_status[i][4] = SOAP_Data.getProperty("Extra").toString();
                    }
                }
                /////////////////////////////////// SOAP Code end //////////////////////////
                return response_status;
            } catch (Exception e1) {
                String LogText = e1.toString();
                String LogMethod = className + "|do_Facebook_SignUp|doInBackground";
                String LogParameters = args.toString();
                FirebaseCrash.log(LogMethod + LogParameters + LogText);
                FirebaseCrash.report(e1);
                ErrorLog.errorLog(LogMethod,LogParameters,LogText);
                e1.printStackTrace();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            return response_status;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog.setMessage("Please wait...");
                dialog.show();
            } catch (Exception ex) {
                String LogText = ex.toString();
                String LogMethod = className + "|do_Facebook_SignUp|onPreExecute";
                String LogParameters = " ";
                String errStr = LogMethod + LogParameters + LogText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(LogMethod, LogParameters, LogText);
                ex.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
                String LogText = ex.toString();
                String LogMethod = className + "|do_Facebook_SignUp|onCancelled";
                String LogParameters = " ";
                String errStr = LogMethod + LogParameters + LogText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(LogMethod, LogParameters, LogText);
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(final String[][] response_status_dt) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
                String LogText = ex.toString();
                String LogMethod = className + "|do_Facebook_SignUp|onPostExecute";
                String LogParameters = " ";
                String errStr = LogMethod + LogParameters + LogText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(LogMethod, LogParameters, LogText);
                ex.printStackTrace();
            }
            try {
                if (response_status_dt != null) {
                    // Only the first row's Status is checked; "1" means the account exists and its
                    // details are in Extra.
                    if (response_status_dt[0][0].equals("1")) {
                        try {
                            String[] data = response_status_dt[0][4].toString().split(Pattern.quote("|"));
                            SharedPreferences sharedPref = getSharedPreferences("loginPrefs", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putInt("User_LoggedIn", 1);
                            editor.putInt("User_ID", Integer.parseInt(data[0]));
                            editor.putString("User_Name", data[1]);
                            editor.putString("User_Email", data[2]);
                            editor.putString("User_Number", data[3]);
                            editor.putString("User_InviteCode", data[4]);
                            // Stores the Facebook user id and the "Fmail" source literal, which
                            // the Gmail path replaces with its own id key and "Gmail".
                            editor.putString("User_FacebookId",FacebooksignupID);
                            editor.putString("SigninSource","Fmail");
                            editor.putString("User_Picture",FacebookprofilePic);
                            // As in the Gmail task, nothing is saved unless every put before this
                            // commit succeeds.
                            editor.commit();
                            ((MyApplication) getApplication()).setClient_ID(data[0]);
                            ((MyApplication) getApplication()).setClient_Name(data[1]);
                            ((MyApplication) getApplication()).setClient_Email(data[2]);
                            ((MyApplication) getApplication()).setClient_Number(data[3]);
                            ((MyApplication) getApplication()).setClient_InviteCode(data[4]);
                            // Uses the activity as the Intent context where the Gmail task uses
                            // the application context; either one starts the main screen, and
                            // finishing then removes this screen.
                            Intent intent = new Intent(VerificationCodeActivity.this, Default.class);
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            String LogText = e.toString();
                            String LogMethod = className + "|do_Facebook_SignUp|onPostExecute";
                            String LogParameters = response_status_dt.toString();
                            String errStr = LogMethod + LogParameters + LogText;
                            FirebaseCrash.log(errStr);
                            FirebaseCrash.report(e);
                            ErrorLog.errorLog(LogMethod, LogParameters, LogText);
                            e.printStackTrace();
                        }
                    }
                    else {
                        // On a failed status the message is shown, the whole "loginPrefs" file is
                        // cleared and sign-in opens, leaving this activity on the back stack.
                        Toast.makeText(VerificationCodeActivity.this, response_status_dt[0][2], Toast.LENGTH_LONG).show();
                        SharedPreferences sharedPref = getSharedPreferences("loginPrefs", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.clear();
                        editor.commit();
                        Intent it = new Intent(VerificationCodeActivity.this, Signin.class);
                        startActivity(it);
                    }


                } else {
                    // A null result, from an empty data set or any exception in doInBackground,
                    // only shows a retry toast and leaves the user on this screen.
                    Toast.makeText(VerificationCodeActivity.this, "Please Try Again.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                String LogText = ex.toString();
                String LogMethod = className + "|do_Facebook_SignUp|onPostExecute";
                String LogParameters = response_status_dt.toString();
                String errStr = LogMethod + LogParameters + LogText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(LogMethod, LogParameters, LogText);
                ex.printStackTrace();
            }
        }
    }

}
