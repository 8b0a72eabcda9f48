/*
 * Collects the mobile number (and optionally a referral code) after a Google sign-in, asks a SOAP
 * service to send a one-time code, and on success opens VerificationCodeActivity with the Google
 * profile data and a timeout value. onCreate reads the Google details from the intent, then wires
 * the sign-up button to start the send_OTP background task. The button handler copies the inputs
 * into the User_* fields before the task runs, and onPostExecute reads those same fields when
 * building the next intent. Toolbar navigation and the back key both sign out of Google and return
 * to Signin.
 */
package com.calvitro.client;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calvitro.client.bll.MyApplication;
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
import java.util.Set;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Implements OnConnectionFailedListener because enableAutoManage(this, this) needs a failure
 * listener; the callback below does nothing.
 */
public class AcceptMobileNumberForGmailSignUp extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    EditText edtGmailNumber, edtGmailCode;
    Button btnGmailSignup;
    String className = "AcceptMobileNumberForGmailSignUp";
    /**
     * GmailID, GmailName, GmailEmail and GmailProfilePic come from intent extras, and GmailCode
     * comes from the application object; all are set in onCreate and forwarded after a successful
     * OTP request.
     */
    String GmailID = "", GmailName = "", GmailEmail = "", GmailCode = "", GmailProfilePic = "";
    /**
     * Built with enableAutoManage, so its connection follows this activity's lifecycle; it is used
     * here only to sign out.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Values captured when the button is clicked, so the intent built in onPostExecute carries
     * exactly what was sent to the service.
     */
    String User_Name, User_Email, User_Number, User_Code;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_mobile_number_for_gmail_sign_up);
        Toolbar tb=(Toolbar)findViewById(R.id.activity_Gmail_signup_toolbar);


        // Build a GoogleSignInOptions object to get user's Email
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the options specified by gso.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Sign-out runs asynchronously with an empty callback, so Signin starts without waiting
        // for it to finish.
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                            new ResultCallback<Status>() {
                                @Override
                                public void onResult(@NonNull Status status) {
                                }
                            });

                    Intent intent = new Intent(AcceptMobileNumberForGmailSignUp.this.getApplicationContext(), Signin.class);
                    startActivity(intent);
                    finish();

                }catch (Exception e)
                {
                    // Error text follows the pattern class|method|listener followed by the
                    // exception, which is the same format every catch block here sends to
                    // FirebaseCrash and ErrorLog.
                    String errStr = className + "|" + "onCreate" + "|" + "setNavigationOnClickListener"
                            + " " + e.toString();
                    FirebaseCrash.log(errStr);
                    FirebaseCrash.report(e);
                    ErrorLog.errorLog(className + "|" + "onCreate" + "|" + "setNavigationOnClickListener", " ", e.toString());
                    e.printStackTrace();

                }
            }
        });

        edtGmailNumber = (EditText) findViewById(R.id.edtGmailNumber);
        edtGmailCode = (EditText) findViewById(R.id.edtGmailCode);
        btnGmailSignup = (Button) findViewById(R.id.btnGmailSignUp);
        // getStringExtra returns null for a missing extra, and any such null is passed on
        // unchanged to the next activity.
        GmailID = getIntent().getStringExtra("GmailID");
        GmailName = getIntent().getStringExtra("GmailName");
        GmailEmail = getIntent().getStringExtra("GmailEmail");
        GmailProfilePic = getIntent().getStringExtra("GmailProfilePic");

        GmailCode = ((MyApplication) getApplication()).getClient_RefCode().toString();

        // A stored referral code is shown and the field is locked; an empty code leaves the field
        // editable for the user.
        if (!GmailCode.isEmpty()) {
            edtGmailCode.setText(GmailCode);
            edtGmailCode.setEnabled(false);
        }



        TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        // The number is prefilled when either permission is granted. getLine1Number can return
        // null or an empty string, depending on the device and SIM.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            String number = tm.getLine1Number();
            if (number != "") {
                edtGmailNumber.setText(number);
            }
        }

            btnGmailSignup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    User_Name = GmailName;
                    User_Email = GmailEmail;
                    User_Number = edtGmailNumber.getText().toString();
                    User_Code = edtGmailCode.getText().toString();

                    // Only emptiness is checked, with no format validation. The argument order
                    // (number, "Gmail", email) must match params[0..2] in doInBackground.
                    if (!User_Number.isEmpty()) {
                        new send_OTP().execute(User_Number.toString(), "Gmail", User_Email);
                    } else {

                        Toast.makeText(AcceptMobileNumberForGmailSignUp.this, "Please enter your number.", Toast.LENGTH_LONG).show();

                    }


                }
            });

}
    /**
     * Matches the toolbar handler, except that finish is called before starting Signin.
     */
    @Override
    public void onBackPressed() {

        try {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {

                        }
                    });

            finish();
            Intent intent = new Intent(AcceptMobileNumberForGmailSignUp.this, Signin.class);
            startActivity(intent);

        } catch (Exception e) {
            String errStr = "YourRide" + "|" + "onBackPressed" + " " + e.toString();
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog("YourRide|onBackPressed", " ", e.toString());
            e.printStackTrace();
        }

    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Fetches the service reply as a table of rows with five string columns each, or null when the
     * call fails or returns no table.
     */
    private class send_OTP extends AsyncTask<String, Void, String[][]> {


        /**
         * Created with the activity as its context when the task is constructed; it is shown in
         * onPreExecute and dismissed in onCancelled or onPostExecute.
         */
        private ProgressDialog dialog = new ProgressDialog(AcceptMobileNumberForGmailSignUp.this);

        @Override
        protected String[][] doInBackground(String... params) {
            String[][] row = null;

            try {

                // A HashMap does not keep insertion order, so the properties are added to the
                // request in its iteration order, not in the order they are put.
                HashMap<String, Object> PARAMETERS = new HashMap<String, Object>();
                PARAMETERS.put("MobileNumber", params[0].toString());
                PARAMETERS.put("SignupSource", params[1].toString());
                PARAMETERS.put("Email", params[2].toString());

                String SOAP_ACTION = "http://tempuri.org/sendOTP";
                String OPERATION_NAME = "sendOTP";
                String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
                String SOAP_ADDRESS = ((MyApplication) getApplication()).getEnd_URL();

                SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

                Set set = PARAMETERS.entrySet();
                for (Iterator iter = set.iterator(); iter.hasNext(); ) {
                    Map.Entry mentry = (Map.Entry) iter.next();
                    PropertyInfo pi = new PropertyInfo();
                    pi.setName(mentry.getKey().toString());
                    pi.setValue(mentry.getValue());
                    // The SOAP type is chosen from the value's runtime class. All three values
                    // here are Strings, so each gets String.class.
                    if (mentry.getValue() instanceof Integer) {
                        pi.setType(Integer.class);
                    } else if (mentry.getValue() instanceof String) {
                        pi.setType(String.class);
                    } else if (mentry.getValue() instanceof Double) {
                        pi.setType(Double.class);
                    }
                    request.addProperty(pi);


                }
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Serialises the request in the style .NET web services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);

                SoapObject response = null;
                // A failed call is logged here and leaves response null. The getProperty call
                // below then throws, the outer catch handles it, and the task returns null.
                try {
                    httpTransport.call(SOAP_ACTION, envelope);
                    response = (SoapObject) envelope.getResponse();
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrash.log(className + "|" + "send_OTP" + "|" + "doInBackground" + SOAP_ACTION.toString() + "|" + envelope.toString()
                            + e.toString());
                    FirebaseCrash.report(e);
                    ErrorLog.errorLog(className + "|" + "send_OTP" + "|" + "doInBackground", SOAP_ACTION.toString() + "|" + envelope.toString(), e.toString());

                }
                // The data is read from property index 1 of the response. Its first child is
                // treated as the table, and each child of that table is one row.
                SoapObject response_sub = (SoapObject) response.getProperty(1);

                if (response_sub.getPropertyCount() > 0) {

                    SoapObject table = (SoapObject) response_sub.getProperty(0);

                    // Columns hold Status, ErrorCode, ErrorToShow, ErrorStack and Extra, in that
                    // order; for example, a one-row table gives String[1][5].
                    row = new String[table.getPropertyCount()][5];

                    for (int j = 0; j < table.getPropertyCount(); j++) {
                        SoapObject tableRow = (SoapObject) table.getProperty(j);
                        row[j][0] = (tableRow.getProperty("Status").toString());
                        row[j][1] = (tableRow.getProperty("ErrorCode").toString());
                        row[j][2] = (tableRow.getProperty("ErrorToShow").toString());
                        row[j][3] = (tableRow.getProperty("ErrorStack").toString());
                        row[j][4] = (tableRow.getProperty("Extra").toString());

                    }
                } else {

                    // A reply with no child table also yields null, which onPostExecute handles
                    // the same way as a failure.
                    row = null;
                }


            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrash.log(className + "|" + "send_OTP" + "|" + "doInBackground" + params.toString()
                        + e.toString());
                FirebaseCrash.report(e);
                ErrorLog.errorLog(className + "|" + "send_OTP" + "|" + "doInBackground", params.toString(), e.toString());
            }
            // Stays null if any exception was thrown before the array was assigned.
            return row;
        }

        /**
         * Runs on the UI thread before doInBackground, so the dialog is visible during the network
         * call.
         */
        protected void onPreExecute() {
            try {
                dialog.setMessage("Please wait...");
                dialog.show();
            } catch (Exception e) {
                String errStr = className + "|" + "send_OTP" + "|" + "onPreExecute" + " " + e.toString();
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(className + "|" + "send_OTP" + "|" + "onPreExecute", " ", e.toString());
                e.printStackTrace();
            }
        }

        /**
         * Dismisses the dialog when the task is cancelled, because onPostExecute is not called in
         * that case.
         */
        protected void onCancelled() {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                String errStr = className + "|" + "send_OTP" + "|" + "onCancelled" + " " + e.toString();
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(className + "|" + "send_OTP" + "|" + "onCancelled", " ", e.toString());
                e.printStackTrace();
            }
        }

        /**
         * Only row 0 is checked. Status "1" with Extra not "0", for example {"1","0","","","60"},
         * opens verification with Timeout_val "60". Status "1" with Extra "0" does nothing, so the
         * user stays on this screen. Any other status shows ErrorToShow.
         */
        protected void onPostExecute(String[][] history_Detail) {

            try {

                // The dismissal has its own try block, so a failure here does not stop the result
                // handling below.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                String errStr = className + "|" + "send_OTP" + "|" + "onPostExecute" + " " + e.toString();
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(className + "|" + "send_OTP" + "|" + "onPostExecute", " ", e.toString());
                e.printStackTrace();
            }
            try {

                if (history_Detail != null) {


                    if (history_Detail[0][0].equals("1")) {
                        if (!history_Detail[0][4].equals("0")) {

                            String data = history_Detail[0][4];
                            // Finishing before starting means that going back from the
                            // verification screen does not return here.
                            finish();
                            Intent it = new Intent(AcceptMobileNumberForGmailSignUp.this, VerificationCodeActivity.class);
                            it.putExtra("GmailSignupName", User_Name);
                            it.putExtra("GmailSignupEmail", User_Email);
                            it.putExtra("GmailSignupMobileNumber", User_Number);
                            it.putExtra("GmailSignupRefCode", User_Code);
                            it.putExtra("GmailSignupID", GmailID);
                            // Extra is passed on as the string received and is not parsed here.
                            it.putExtra("Timeout_val", data);
                            it.putExtra("SignupSource", "Gmail");
                            it.putExtra("GmailProfilePic", GmailProfilePic);
                            startActivity(it);

                        }
                    } else {

                        // Shows the service's message from the ErrorToShow column.
                        Toast.makeText(AcceptMobileNumberForGmailSignUp.this, history_Detail[0][2], Toast.LENGTH_LONG).show();


                    }

                } else {
                    // Covers both a failed request and a reply with no table.
                    Toast.makeText(AcceptMobileNumberForGmailSignUp.this, "Please try again.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                String errStr = className + "|" + "send_OTP" + "|" + "onPostExecute" +
                        history_Detail.toString() + e.toString();
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(className + "|" + "send_OTP" + "|" + "onPostExecute", history_Detail.toString(), e.toString());
                e.printStackTrace();
            }

        }
    }

}
