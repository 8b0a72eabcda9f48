/*
 * Collects sign-up details, asks a SOAP sendOTP operation to send a one-time code to the entered
 * mobile number and, on success, hands every detail to VerificationCodeActivity. onCreate prefills
 * the referral code from MyApplication, locking the field when a code is stored, and fills the
 * phone number from TelephonyManager when a phone permission is already granted. The button
 * handler copies the fields into the edt* strings, which send_OTP's onPostExecute later puts into
 * the Intent extras. Back navigation from the toolbar or the back key opens Signin and finishes
 * this screen.
 */
package com.calvitro.client;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calvitro.client.bll.MyApplication;
import com.google.firebase.crash.FirebaseCrash;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Signup extends AppCompatActivity {

    /**
     * Prefix for the module string of every error report, such as
     * "Signup|send_OTP|doInBackground".
     */
    String className = "Signup";

    EditText activity_signup_txt_name;
    EditText activity_signup_txt_email;
    EditText activity_signup_txt_password;
    EditText activity_signup_txt_mobile;
    EditText activity_signup_txt_code;

    /**
     * Values taken from the fields on each button press and passed on as extras once the code has
     * been sent.
     */
    String edtName;
    String edtEmail;
    String edtPassword;
    String edtMobileNumber;
    String edtRefCode;
    /**
     * Empty unless MyApplication holds a referral code.
     */
    String Refcode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        Toolbar tb;
        tb = (Toolbar)findViewById(R.id.activity_signup_toolbar);
        // The toolbar's navigation icon acts like the back key: it opens Signin and closes this
        // screen.
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent = new Intent(getApplicationContext(), Signin.class);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    String errorText = e.toString();
                    String module = className + "|onCreate|setNavigationOnClickListener";
                    String params = " ";
                    String errStr = module + params + errorText;
                    FirebaseCrash.log(errStr);
                    FirebaseCrash.report(e);
                    ErrorLog.errorLog(module, params, errorText);
                    e.printStackTrace();
                }
            }
        });

        activity_signup_txt_name = (EditText) findViewById(R.id.activity_signup_txt_name);
        activity_signup_txt_email = (EditText) findViewById(R.id.activity_signup_txt_email);
        activity_signup_txt_password = (EditText) findViewById(R.id.activity_signup_txt_password);
        activity_signup_txt_mobile = (EditText) findViewById(R.id.activity_signup_txt_mobile);
        activity_signup_txt_code = (EditText) findViewById(R.id.activity_signup_txt_Code);


        try {
            Refcode = ((MyApplication) this.getApplication()).getClient_RefCode().toString();
        }catch(Exception e) {
            // no stored referral code; keep the empty default
        }
        // A stored code is shown and the field disabled so the user cannot change it. With no
        // stored code the field stays editable, and edtRefCode may be empty.
        if(!Refcode.isEmpty()){
            activity_signup_txt_code.setText(Refcode);
            activity_signup_txt_code.setEnabled(false);
        }





        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        // getLine1Number needs one of these permissions. The check only reads the current grants
        // and requests none, so without a grant the mobile field is left for the user to fill.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

            String number = tm.getLine1Number();

            // Only null is skipped; an empty string returned by the phone is still written into
            // the field.
            if (number != null) {
                activity_signup_txt_mobile.setText(number);
            }
        }
    }

    /**
     * The referral code is optional, and the other four fields must be non-empty. For example, an
     * empty email shows "Please fill all fields." and sends no request.
     */
    public void onBtnSignup_Click(View v){

        edtName = activity_signup_txt_name.getText().toString();
        edtEmail = activity_signup_txt_email.getText().toString();
        edtPassword = activity_signup_txt_password.getText().toString();
        edtMobileNumber = activity_signup_txt_mobile.getText().toString();
        edtRefCode = activity_signup_txt_code.getText().toString();

        if(!edtName.isEmpty() && !edtEmail.isEmpty() && !edtPassword.isEmpty() && !edtMobileNumber.isEmpty()){
            // The arguments map to params[0] to params[2] in doInBackground: MobileNumber,
            // SignupSource fixed to "mobile", and Email.
            new send_OTP().execute(edtMobileNumber.toString(), "mobile", edtEmail);
        }
        else{
            Toast.makeText(this, "Please fill all fields.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Calls finish before startActivity, the reverse of the toolbar handler; both close this
        // activity and open Signin.
        finish();
        Intent it = new Intent(Signup.this, Signin.class);
        startActivity(it);
    }

    /**
     * Sends the OTP request in the background, with the progress dialog bound to this activity
     * when the task is constructed.
     */
    private class send_OTP extends AsyncTask<String,Void,String[][]> {
        private ProgressDialog dialog = new ProgressDialog(Signup.this);

        @Override
        protected String[][] doInBackground(String... params) {
            // Stays null unless the reply holds a table, and it is returned as null after any
            // failure below.
            String[][] history = null;
            try {
                // The HashMap puts the three properties into the request in hash order, not in the
                // order written here.
                HashMap<String, Object> PARAMETERS = new HashMap<String, Object>();
                PARAMETERS.put("MobileNumber", params[0].toString());
                PARAMETERS.put("SignupSource", params[1].toString());
                PARAMETERS.put("Email", params[2].toString());

                String SOAP_ACTION = "http://tempuri.org/sendOTP";
                String OPERATION_NAME = "sendOTP";
                String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
                // The service address is read from MyApplication inside the background call, once
                // per request.
                String SOAP_ADDRESS = ((MyApplication) getApplication()).getEnd_URL();
                SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

                Iterator it = PARAMETERS.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry mentry = (Map.Entry) it.next();
                    PropertyInfo pi = new PropertyInfo();
                    pi.setName(mentry.getKey().toString());
                    pi.setValue(mentry.getValue());
                    if (mentry.getValue() instanceof Integer)
                        pi.setType(Integer.class);
                    else if (mentry.getValue() instanceof String) {
                        pi.setType(String.class);
                    } else if (mentry.getValue() instanceof Double) {
                        pi.setType(Double.class);
                    }

                    request.addProperty(pi);
                }

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;

                envelope.setOutputSoapObject(request);
                HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);

                SoapObject response = null;
                try {
                    httpTransport.call(SOAP_ACTION, envelope);
                    // A failed call is only logged, so response stays null and the getProperty
                    // call below throws into the outer catch.
                    response = (SoapObject) envelope.getResponse();
                } catch (Exception exception) {
                    String errorText = exception.toString();
                    String module = className + "|send_OTP|doInBackground";
                    String params1 =  SOAP_ACTION.toString() + "|" + envelope.toString();
                    FirebaseCrash.log(module + params1 + errorText);
                    FirebaseCrash.report(exception);
                    ErrorLog.errorLog(module, params1, errorText);
                    exception.printStackTrace();
                }

                // Property 1 of the reply holds the table as its first child; with no children
                // history stays null.
                SoapObject response1 = (SoapObject) response.getProperty(1);

                if(response1.getPropertyCount() > 0){
                    SoapObject table = (SoapObject) response1.getProperty(0);
                    // One entry per table row, with five columns: Status, ErrorCode, ErrorToShow,
                    // ErrorStack and Extra.
                    history = new String[table.getPropertyCount()][5];
                    for(int i = 0; i < table.getPropertyCount(); i++){
                        SoapObject tableRow = (SoapObject) table.getProperty(i);
                        history[i][0] = tableRow.getProperty("Status").toString();
                        history[i][1] = tableRow.getProperty("ErrorCode").toString();
                        history[i][2] = tableRow.getProperty("ErrorToShow").toString();
                        history[i][3] = tableRow.getProperty("ErrorStack").toString();
                        history[i][4] = tableRow.getProperty("Extra").toString();
                    }
                }

            } catch (Exception e) {
                String errorText = e.toString();
                String module = className + "|send_OTP|doInBackground";
                String params1 =  params.toString();
                FirebaseCrash.log(module + params1 + errorText);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(module, params1, errorText);
                e.printStackTrace();
            }
            return history;
        }

        @Override
        protected void onPreExecute() {
            try{
                // Shown on the UI thread before doInBackground starts, so it covers the whole
                // request.
                this.dialog.setMessage("Please wait...");
                this.dialog.show();
            } catch (Exception e) {
                String errorText = e.toString();
                String module = className + "|send_OTP|onPreExecute";
                String params = " ";
                String errStr = module + params + errorText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(module, params, errorText);
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            try{
                // A cancelled task never reaches onPostExecute, so the dialog is closed here.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                String errorText = e.toString();
                String module = className + "|send_OTP|onCancelled";
                String params = " ";
                String errStr = module + params + errorText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(module, params, errorText);
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String[][] history_Detail) {
            try{
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                String errorText = e.toString();
                String module = className + "|send_OTP|onPostExecute";
                String params = " ";
                String errStr = module + params + errorText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(module, params, errorText);
                e.printStackTrace();
            }

            try{
                if (history_Detail != null) {
                    // A Status of "1" together with an Extra other than "0" means the code was
                    // sent, and Extra is passed on as Timeout_val. With Status "1" and Extra "0"
                    // neither branch runs, and only the dialog closes.
                    if (history_Detail[0][0].equals("1")) {
                        if(!history_Detail[0][4].equals("0")) {
                            String data = history_Detail[0][4];

                            // Finishing first drops this screen from the back stack; the
                            // verification screen gets every entered value plus the timeout and
                            // the source.
                            finish();
                            Intent it = new Intent(Signup.this, VerificationCodeActivity.class);
                            it.putExtra("SignupName", edtName);
                            it.putExtra("SignupEmail", edtEmail);
                            it.putExtra("SignupPassword", edtPassword);
                            it.putExtra("SignupMobileNumber", edtMobileNumber);
                            it.putExtra("SignupRefCode", edtRefCode);
                            it.putExtra("Timeout_val", data);
                            it.putExtra("SignupSource", "mobile");
                            startActivity(it);
                        }
                    }
                    else{
                        // Any status other than "1" shows the ErrorToShow text from the first row.
                        Toast.makeText(Signup.this, history_Detail[0][2], Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    // A null result means no table came back or doInBackground failed.
                    Toast.makeText(Signup.this, "Please try again.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                String errorText = e.toString();
                String module = className + "|send_OTP|onPostExecute";
                String params =  history_Detail.toString();
                String errStr = module + params + errorText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(module, params, errorText);
                e.printStackTrace();
            }
        }
    }
}
