/*
 * Collects a mobile number and referral code for a user who arrives from a Facebook login, asks a
 * SOAP service to send a one-time code to that number, and on success opens
 * VerificationCodeActivity with the Facebook details. onCreate reads the intent extras and the
 * application's referral code into fields, prefills the number from the phone line when a
 * permission allows it, and wires the sign-up button to start send_OTP. The button handler fills
 * the User_* fields before starting the task, and onPostExecute reads them later, so that order
 * matters. The task makes the SOAP call off the UI thread and flattens the reply into rows of five
 * strings. onPostExecute reads the first row to choose between navigating and showing a toast.
 * Both the toolbar's back arrow and the system back button log out of Facebook and return to
 * Signin.
 */
package com.calvitro.client;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calvitro.client.bll.MyApplication;
import com.facebook.login.LoginManager;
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

public class AcceptMobileNumberForSignUp extends AppCompatActivity {
    /**
     * Prefix for the module tag passed to FirebaseCrash and ErrorLog, joined with method names
     * such as "AcceptMobileNumberForSignUp|onCreate".
     */
    String className = "AcceptMobileNumberForSignUp";
    EditText edtFacebookNumber;
    EditText edtFacebookCode;
    Button btnFacebookSignup;

    /**
     * The empty defaults are replaced in onCreate by getStringExtra, which returns null for any
     * extra the launching intent did not include.
     */
    String FacebookID = "";
    String FacebookName = "";
    String FacebookEmail = "";
    String FacebookToken = "";
    String FacebookExpireToken = "";
    String FacebookCode = "";
    String FacebookProfilePic ="";

    /**
     * Set by the sign-up click handler and read later by send_OTP.onPostExecute when it builds the
     * intent for the verification screen.
     */
    String User_Name;
    String User_Email;
    String User_Number;
    String User_RefCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_mobile_number_for_sign_up);
        Toolbar tb = (Toolbar) findViewById(R.id.activity_signup_toolbar);
        // Logs out of the Facebook session, then opens Signin and finishes this activity so that
        // it does not stay on the back stack.
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    LoginManager.getInstance().logOut();
                    Intent intent = new Intent(getApplicationContext(), Signin.class);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    String errorText = e.toString();
                    String module = className + "|onCreate|setNavigationOnClickListener";
                    String params = " ";
                    FirebaseCrash.log(module + params + errorText);
                    FirebaseCrash.report(e);
                    ErrorLog.errorLog(module, params, errorText);
                    e.printStackTrace();
                }
            }
        });

          edtFacebookNumber = (EditText) findViewById(R.id.edtFacebookNumber);
          edtFacebookCode = (EditText) findViewById(R.id.edtFacebookCode);
          btnFacebookSignup = (Button) findViewById(R.id.btnFacebookSignUp);
          // These keys must match the ones the launching activity used, otherwise the fields
          // become null and are forwarded as null to the verification screen.
          FacebookID = getIntent().getStringExtra("FacebookID");
          FacebookName = getIntent().getStringExtra("FacebookName");
          FacebookEmail = getIntent().getStringExtra("FacebookEmail");
          FacebookToken = getIntent().getStringExtra("FacebookToken");
          FacebookExpireToken = getIntent().getStringExtra("FacebookExpireToken");
          FacebookProfilePic = getIntent().getStringExtra("FacebookProfilePic");
        try {
            // The referral code comes from the application-wide MyApplication state. If
            // getClient_RefCode returns null, toString throws, the error is logged, and
            // FacebookCode keeps its initial empty value.
            FacebookCode = ((MyApplication) getApplication()).getClient_RefCode().toString();
        } catch (Exception ex) {
            String errorText = ex.toString();
            String module = className + "|onCreate";
            String params = FacebookCode;
            FirebaseCrash.log(module + params + errorText);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog( module,params, errorText);
            ex.printStackTrace();
        }
        // When a referral code is known, it is shown in the field and the field is disabled so the
        // user cannot change it.
        if(FacebookCode != ""){
           edtFacebookCode.setText(FacebookCode);
            edtFacebookCode.setEnabled(false);
           }
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Either permission is enough to try reading the device's own number. What getLine1Number
        // returns depends on the SIM and carrier and may be empty or null.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            String number = tm.getLine1Number();
            if(number != ""){
           edtFacebookNumber.setText(number);
            }
        }
            // Copies the name and email from Facebook and the number and code from the fields into
            // the User_* fields, then starts the task. The three arguments are the number, the
            // sign-up source "Fmail" and the email, in the order doInBackground reads them as
            // params[0..2].
            btnFacebookSignup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    User_Name = FacebookName;
                    User_Email = FacebookEmail;
                    User_Number =  edtFacebookNumber.getText().toString();
                    User_RefCode =  edtFacebookCode.getText().toString();
                if (!User_Number.isEmpty()) {
                    new send_OTP().execute(User_Number.toString(),"Fmail",User_Email);
                } else {
                    Toast.makeText(AcceptMobileNumberForSignUp.this, "Please enter your number",Toast.LENGTH_LONG).show();
                }
                    PackageInfo pInfo = null;
                    try{
                       pInfo =  getPackageManager().getPackageInfo(getPackageName(), 0);
                    }
                    catch (PackageManager.NameNotFoundException e) {
                        String errorText = e.toString();
                        String module = className + "|onCreate|btnFacebookSignup";
                        String params = pInfo.toString();
                        FirebaseCrash.log(module + params + errorText);
                        FirebaseCrash.report(e);
                        ErrorLog.errorLog( module,params, errorText);
                        e.printStackTrace();
                    }
                }
            });

    }

    @Override
    public void onBackPressed() {
        try {
            LoginManager.getInstance().logOut();
            finish();
            Intent it = new Intent(this, Signin.class);
            startActivity(it);
        } catch (Exception e) {
            String errorText = e.toString();
            String module = "YourRide|onBackPressed";
            String params = " ";
            FirebaseCrash.log(module + params + errorText);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(module,params, errorText);
            e.printStackTrace();
        }
    }
    /**
     * Sends the OTP request and returns one String[5] per result row. It returns null when the
     * call fails or the reply table is empty.
     */
    private class send_OTP extends AsyncTask<String, Void, String[][]> {

        /**
         * Created with the activity as its context when the task is constructed. onPreExecute
         * shows it, and either onPostExecute or onCancelled dismisses it.
         */
        private ProgressDialog dialog = new ProgressDialog(AcceptMobileNumberForSignUp.this);

        @Override
        protected String[][] doInBackground(String... params) {
            String[][] Rider_AddEdit = null;
            try {
                // The keys are the SOAP parameter names. Because HashMap has no fixed order, the
                // properties are added to the request in hash iteration order, not in insertion
                // order.
                HashMap<String, Object> PARAMETERS = new HashMap<String, Object>();
                PARAMETERS.put("MobileNumber", params[0].toString());
                PARAMETERS.put("SignupSource",params[1].toString());
                PARAMETERS.put("Email",params[2].toString());
                final String SOAP_ACTION = "http://tempuri.org/sendOTP";
                final String OPERATION_NAME = "sendOTP";
                final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
                // The endpoint URL is held in MyApplication rather than in this class.
                final String SOAP_ADDRESS = ((MyApplication) getApplication()).getEnd_URL();
                SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
                Set mapSet = PARAMETERS.entrySet();
                Iterator mapIterator = mapSet.iterator();
                while (mapIterator.hasNext()) {
                    Map.Entry mapEntry = (Map.Entry) mapIterator.next();
                    PropertyInfo pi = new PropertyInfo();
                    pi.setName(mapEntry.getKey().toString());
                    pi.setValue(mapEntry.getValue());

                    // The type is set from the value's runtime class. All three values here are
                    // Strings, so only the String branch runs.
                    if (mapEntry.getValue() instanceof Integer) {
                        pi.setType(Integer.class);
                    } else if (mapEntry.getValue() instanceof String) {
                        pi.setType(String.class);
                    } else if (mapEntry.getValue() instanceof Double) {
                        pi.setType(Double.class);
                    }
                    request.addProperty(pi);
                }

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Makes ksoap2 encode the request in the style a .NET web service expects.
                envelope.dotNet = true;

                envelope.setOutputSoapObject(request);
                HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);

                SoapObject response = null;
                // If the call throws, it is logged here and response stays null. The getProperty
                // call below then throws, the outer catch logs it again, and the method returns
                // null.
                try {
                    httpTransport.call(SOAP_ACTION, envelope);

                    response = (SoapObject) envelope.getResponse();

                } catch (Exception ex) {
                    String errorText = ex.toString();
                    String module = className + "|send_OTP|doInBackground";
                    String params2 = SOAP_ACTION.toString() + "|" + envelope.toString();
                    FirebaseCrash.log(module + params2 + errorText);
                    FirebaseCrash.report(ex);
                    ErrorLog.errorLog( module,params2, errorText);
                    ex.printStackTrace();

                }

                // Expects the reply's property 1 to be a table whose property 0 holds the rows.
                // Each row's named fields Status, ErrorCode, ErrorToShow, ErrorStack and Extra go
                // into columns 0 to 4. For example, a row with Status "1" and Extra "60" becomes
                // {"1", …, …, …, "60"}.
                SoapObject tbl = (SoapObject) response.getProperty(1);
                // For an empty table, Rider_AddEdit stays null, and onPostExecute shows "Please
                // try again."
                if (tbl.getPropertyCount() > 0) {
                    SoapObject soap_row;
                    SoapObject tbl2 = (SoapObject) tbl.getProperty(0);
                    Rider_AddEdit = new String[tbl2.getPropertyCount()][5];
                    for (int i = 0; i < tbl2.getPropertyCount(); i++) {
                        soap_row = (SoapObject) tbl2.getProperty(i);
                        Rider_AddEdit[i][0] = soap_row.getProperty("Status").toString();
                        Rider_AddEdit[i][1] = soap_row.getProperty("ErrorCode").toString();
                        Rider_AddEdit[i][2] = soap_row.getProperty("ErrorToShow").toString();
                        Rider_AddEdit[i][3] = soap_row.getProperty("ErrorStack").toString();
                        Rider_AddEdit[i][4] = soap_row.getProperty("Extra").toString();
                    }
                }
            } catch (Exception ex) {
                String errorText = ex.toString();
                String module = className + "|send_OTP|doInBackground";
                String params2 = params.toString();
                FirebaseCrash.log(module + params2 + errorText);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog( module,params2, errorText);
                ex.printStackTrace();
            }
            return Rider_AddEdit;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog.setMessage("Please wait...");
                dialog.show();
            } catch (Exception e) {
                String errorText = e.toString();
                String module = className + "|send_OTP|onPreExecute";
                String params = " ";
                FirebaseCrash.log(module + params + errorText);
                FirebaseCrash.report(e);
                ErrorLog.errorLog( module,params, errorText);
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
                String errorText = e.toString();
                String module = className + "|send_OTP|onCancelled";
                String params = " ";
                FirebaseCrash.log(module + params + errorText);
                FirebaseCrash.report(e);
                ErrorLog.errorLog( module,params, errorText);
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String[][] history_Detail) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                String errorText = e.toString();
                String module = className + "|send_OTP|onPostExecute";
                String params = " ";
                FirebaseCrash.log(module + params + errorText);
                FirebaseCrash.report(e);
                ErrorLog.errorLog( module,params, errorText);
                e.printStackTrace();
            }
            try {
                if (history_Detail != null) {
                    // If Status is "1" and Extra is not "0", the user moves to verification and
                    // Extra is passed on as Timeout_val. If Status is "1" and Extra is "0",
                    // nothing happens beyond closing the dialog. Any other Status shows the
                    // server's ErrorToShow text.
                    if (history_Detail[0][0].equals("1")) {
                        if(!history_Detail[0][4].equals("0")){
                            String data = history_Detail[0][4];
                            // Finishing before startActivity removes this screen from the back
                            // stack, so back from verification does not return here.
                            AcceptMobileNumberForSignUp.this.finish();
                            Intent it = new Intent(AcceptMobileNumberForSignUp.this, VerificationCodeActivity.class);
                            it.putExtra("FacebookSignupName",User_Name);
                            it.putExtra("FacebookSignupEmail",User_Email);
                            it.putExtra("FacebookSignupMobileNumber",User_Number);
                            it.putExtra("FacebookSignupRefCode",User_RefCode);
                            it.putExtra("FacebookSignupID",FacebookID);
                            it.putExtra("FacebookSignupToken",FacebookToken);
                            it.putExtra("FacebookSignupTokenExpire",FacebookExpireToken);
                            it.putExtra("Timeout_val",data);
                            // Matches the source value sent to the service in the sendOTP request.
                            it.putExtra("SignupSource","Fmail");
                            it.putExtra("FacebookProfilePic",FacebookProfilePic);
                            startActivity(it);
                        }

                    }else{
                        Toast.makeText(AcceptMobileNumberForSignUp.this, history_Detail[0][2], Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(AcceptMobileNumberForSignUp.this, "Please try again.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                String errorText = e.toString();
                String module = className + "|send_OTP|onPostExecute";
                String params = history_Detail.toString();
                FirebaseCrash.log(module + params + errorText);
                FirebaseCrash.report(e);
                ErrorLog.errorLog( module,params, errorText);
                e.printStackTrace();
            }
        }
    }
}
