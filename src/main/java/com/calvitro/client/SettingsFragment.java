/*
 * Shows the signed-in client's name, email and number from MyApplication in editable fields and
 * sends an edited profile to a SOAP update_Profile operation. The click handler copies the four
 * fields into the User_* strings and starts a do_Update task. That task reads the same strings
 * again in onPostExecute, so they are the state shared between the click and the reply. On a
 * Status of "1" the new name goes to the loginPrefs SharedPreferences, the name, email and number
 * go into MyApplication, and Default is started; any other status shows the server's message. Each
 * lifecycle method and task step reports its own exceptions to FirebaseCrash and ErrorLog rather
 * than throwing them.
 */
package com.calvitro.client;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class SettingsFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores the two arguments that onCreate later reads back
     * into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Prefix for the module string of every error report, joined to the method path with '|', for
     * example "SettingsFragment|onCreate".
     */
    String className = "SettingsFragment";

    private Button btnUpdateProfile;

    private EditText edt_Update_Name;
    private EditText edt_Update_Email;
    private EditText edt_Update_Password;
    private EditText edt_Update_Number;

    /**
     * Filled from the fields on each click and read again in onPostExecute, which stores these
     * values once the server accepts the update.
     */
    String User_Name = "";
    String User_Email = "";
    String User_Password = "";
    String User_Number = "";

    /**
     * Host activity cast in onAttach and cleared in onDetach; it stays null when the host does not
     * implement the interface.
     */
    private OnFragmentInteractionListener mListener;


    public SettingsFragment() {
    }

    /**
     * Factory that packs both parameters into the arguments Bundle, which the platform restores
     * when it re-creates the fragment, unlike constructor arguments.
     */
    public static SettingsFragment newInstance(String param1, String param2) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);

            // Arguments are absent when the fragment was built with the empty constructor instead
            // of newInstance, and both params then stay null.
            if (getArguments() != null) {
                mParam1 = getArguments().getString(ARG_PARAM1);
                mParam2 = getArguments().getString(ARG_PARAM2);
            }
        } catch (Exception e) {
            String errorText = e.toString();
            String module = className + "|onCreate";
            String params = " ";
            String errStr = module + params + errorText;
            // Each failure goes to FirebaseCrash as one joined log line plus a report, and to
            // ErrorLog with module, params and error text kept apart.
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment's container adds the returned view
        // itself.
        View myFragmentView = inflater.inflate(R.layout.fragment_settings, container, false);

        edt_Update_Name = (EditText) myFragmentView.findViewById(R.id.edt_Update_Name);
        edt_Update_Email = (EditText) myFragmentView.findViewById(R.id.edt_Update_Email);
        edt_Update_Password = (EditText) myFragmentView.findViewById(R.id.edt_Update_Password);
        edt_Update_Number = (EditText) myFragmentView.findViewById(R.id.edt_Update_Number);

        btnUpdateProfile = (Button) myFragmentView.findViewById(R.id.btnUpdateProfile);

        // Prefills name, email and number from MyApplication; the password field is left empty, so
        // the user must type it again before each update.
        edt_Update_Name.setText(((MyApplication) getActivity().getApplication()).getClient_Name().toString());
        edt_Update_Email.setText(((MyApplication) getActivity().getApplication()).getClient_Email().toString());
        edt_Update_Number.setText(((MyApplication) getActivity().getApplication()).getClient_Number().toString());


        btnUpdateProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User_Name = edt_Update_Name.getText().toString();
                User_Email = edt_Update_Email.getText().toString();
                User_Password = edt_Update_Password.getText().toString();
                User_Number = edt_Update_Number.getText().toString();

                // Only name and password are required; an empty email or number is sent as an
                // empty string. For example, name "Ann" with an empty password shows the toast and
                // sends nothing.
                if(!User_Password.isEmpty() && !User_Name.isEmpty()) {
                    // The order matters: doInBackground reads params[0] to params[3] as FullName,
                    // Email, Password and Mobile.
                    new do_Update().execute(User_Name, User_Email, User_Password, User_Number);
                }
                else{
                    Toast.makeText(getActivity(), "Please enter your password and name", Toast.LENGTH_LONG).show();
                }
            }
        });
        return myFragmentView;
    }

    /**
     * Forwards a Uri to the host listener and does nothing while no listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        try{
            if (mListener != null) {
                mListener.onFragmentInteraction(uri);
            }
        } catch (Exception e) {
            String errorText = e.toString();
            String module = className + "|onButtonPressed";
            String params = uri.toString();
            String errStr = module + params + errorText;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            // For a host that is not a listener, the RuntimeException below is caught and logged
            // by the surrounding catch, so attaching goes on with mListener left null and
            // onButtonPressed does nothing.
            if (context instanceof OnFragmentInteractionListener) {
                mListener = (OnFragmentInteractionListener) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        } catch (Exception e) {
            String errorText = e.toString();
            String module = className + "|onAttach";
            String params = " ";
            String errStr = module + params + errorText;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        try{
            super.onDetach();
            // Dropping the reference keeps the fragment from calling an activity it is no longer
            // attached to.
            mListener = null;
        } catch (Exception e) {
            String errorText = e.toString();
            String module = className + "|onDetach";
            String params = " ";
            String errStr = module + params + errorText;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();
        }
    }

    /**
     * Contract the host activity must implement for onButtonPressed to reach it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Background SOAP call for the profile update. onPreExecute shows the dialog, doInBackground
     * builds and sends the request and flattens the reply into rows, and onPostExecute, back on
     * the UI thread, closes the dialog and acts on the first row.
     */
    private class do_Update extends AsyncTask<String, Void, String[][]> {
        /**
         * Result table with one entry per returned row and five columns: Status, ErrorCode,
         * ErrorToShow, ErrorStack and Extra. It stays null unless the reply carries a table.
         */
        String[][] response_status = null;
        /**
         * The dialog and the service address are taken when the task is constructed, so the task
         * must be created while the fragment has an activity.
         */
        private ProgressDialog dialog = new ProgressDialog(getActivity());
        private String SOAP_ADDRESS = ((MyApplication) getActivity().getApplication()).getEnd_URL();

        @Override
        protected String[][] doInBackground(String... params) {
            try {
                // HashMap keeps no insertion order, so the properties reach the request in hash
                // order rather than in the order they are put here.
                HashMap<String, Object> PARAMETERS = new HashMap<String, Object>();
                PARAMETERS.put("FullName", params[0].toString());
                PARAMETERS.put("Email", params[1].toString());
                PARAMETERS.put("Password", params[2].toString());
                PARAMETERS.put("Mobile", params[3].toString());


                String SOAP_ACTION = "http://tempuri.org/update_Profile";
                String OPERATION_NAME = "update_Profile";
                String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
                SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

                // Each entry becomes a named PropertyInfo typed by its runtime value; all four
                // values here are Strings, so only the String branch is taken.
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
                // The dotNet flag makes ksoap2 serialise the request in the form an ASP.NET
                // service expects.
                envelope.dotNet = true;

                envelope.setOutputSoapObject(request);
                HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);

                SoapObject response = null;
                try {
                    // A failed call is logged here and not rethrown. response then stays null, the
                    // getProperty call below throws into the outer catch, and the task returns
                    // null.
                    httpTransport.call(SOAP_ACTION, envelope);
                    response = (SoapObject) envelope.getResponse();
                } catch (Exception exception) {
                    String errorText = exception.toString();
                    String module = className + "|do_Update|doInBackground";
                    String params1 =  SOAP_ACTION.toString() + "|" + envelope.toString();
                    FirebaseCrash.log(module + params1 + errorText);
                    FirebaseCrash.report(exception);
                    ErrorLog.errorLog(module, params1, errorText);
                    exception.printStackTrace();
                }

                // Property 1 of the reply is read as the element holding the table, and its first
                // child is the table itself; with no children the result stays null.
                SoapObject response1 = (SoapObject) response.getProperty(1);

                if(response1.getPropertyCount() > 0){
                    SoapObject table = (SoapObject) response1.getProperty(0);
                    // Worked example: a table with one row gives a 1x5 array, and onPostExecute
                    // tests row 0, column 0 as the Status.
                    response_status = new String[table.getPropertyCount()][5];
                    for(int i = 0; i < table.getPropertyCount(); i++){
                        SoapObject tableRow = (SoapObject) table.getProperty(i);
                        // Reading by name throws if a row lacks any of the five columns, which
                        // sends control to the outer catch with the array only partly filled.
                        response_status[i][0] = tableRow.getProperty("Status").toString();
                        response_status[i][1] = tableRow.getProperty("ErrorCode").toString();
                        response_status[i][2] = tableRow.getProperty("ErrorToShow").toString();
                        response_status[i][3] = tableRow.getProperty("ErrorStack").toString();
                        response_status[i][4] = tableRow.getProperty("Extra").toString();
                    }
                }

            } catch (Exception e) {
                String errorText = e.toString();
                String module = className + "|do_Update|doInBackground";
                String params1 =  params.toString();
                FirebaseCrash.log(module + params1 + errorText);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(module, params1, errorText);
                e.printStackTrace();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            // Null when no table came back or when any step above failed.
            return response_status;
        }

        @Override
        protected void onPreExecute() {
            try{
                // Runs on the UI thread before doInBackground starts, so the dialog covers the
                // whole call.
                this.dialog.setMessage("Please wait...");
                this.dialog.show();
            } catch (Exception e) {
                String errorText = e.toString();
                String module = className + "|do_Update|onPreExecute";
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
                // A cancelled task never reaches onPostExecute, so the dialog has to be closed
                // here instead.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                String errorText = e.toString();
                String module = className + "|do_Update|onCancelled";
                String params = " ";
                String errStr = module + params + errorText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(module, params, errorText);
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String[][] response_status_dt) {
            try{
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                String errorText = e.toString();
                String module = className + "|do_Update|onPostExecute";
                String params = " ";
                String errStr = module + params + errorText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(module, params, errorText);
                e.printStackTrace();
            }

            try{
                // Only the first row is used: a Status of "1" counts as success, and any other
                // value shows that row's ErrorToShow text.
                if(response_status_dt != null && response_status_dt.length > 0) {
                    if (response_status_dt[0][0].equals("1")) {

                        Toast.makeText(getActivity(), "Updated Successfully", Toast.LENGTH_LONG).show();

                        // Only the name is written to loginPrefs, while email and number are
                        // updated in MyApplication alone. commit writes synchronously, so the name
                        // is stored before Default starts.
                        SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("User_Name", User_Name);
                        editor.commit();

                        ((MyApplication) getActivity().getApplication()).setClient_Name(User_Name);
                        ((MyApplication) getActivity().getApplication()).setClient_Email(User_Email);
                        ((MyApplication) getActivity().getApplication()).setClient_Number(User_Number);

                        // Default is started without finishing the host activity.
                        Intent it = new Intent(getActivity(), Default.class);
                        startActivity(it);
                    }
                    else{
                        Toast.makeText(getActivity(), response_status_dt[0][2], Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    // A null or empty result covers an empty reply, a table without rows and any
                    // exception in doInBackground.
                    Toast.makeText(getActivity(), "Internal server error.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                String errorText = e.toString();
                String module = className + "|do_Update|onPostExecute";
                // String.valueOf also copes with a null array, which here gives the text "null".
                String params =  String.valueOf(response_status_dt);
                String errStr = module + params + errorText;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(module, params, errorText);
                e.printStackTrace();
            }
        }
    }
}
