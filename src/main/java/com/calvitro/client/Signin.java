/*
 * Signs a user in with a mobile number and password, a Facebook login or a Google account. On
 * success it stores the account in the "loginPrefs" preferences and on the application object,
 * then opens the Default screen. onCreate wires the buttons, reads any dynamic link and, when the
 * stored preferences show a signed-in user, replays that sign-in at once; onStart asks for
 * permissions and reads the device and SIM identifiers. Every path ends in one of three
 * AsyncTasks, which send a SOAP request to the application's end URL, turn the reply into rows of
 * five strings and act on the first row in onPostExecute. The activity's fields carry identifiers,
 * tokens and social-account details from the callbacks into those tasks.
 */
package com.calvitro.client;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calvitro.client.bll.MyApplication;
import com.calvitro.client.bll.SignalRService;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Implements OnConnectionFailedListener because enableAutoManage in onCreate takes this activity
 * as its failure listener; the handler is empty, so a failed Google connection shows nothing here.
 */
public class Signin extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Prefix of every error log tag, joined by "|" to method names, giving tags such as
     * "Signin|do_Sign_In|onPostExecute".
     */
    String className = "Signin";

    /**
     * Auto-login fills these fields from the stored number and password. do_Sign_In.onPostExecute
     * reads the password field again when it saves the account.
     */
    EditText activity_signin_txt_number, activity_signin_txt_password;
    Button activity_signin_btn_signin;

    /**
     * SignInSource is shared state. The sign-in button sets it to "mobile", the stored-login read
     * in onCreate overwrites it with the saved source, and do_Sign_In.onPostExecute writes
     * whatever it holds back to the preferences.
     */
    String SignInNumber, SignInPassword, SignInSource;

    /**
     * Both are set from the same FirebaseInstanceId call in onCreate. Only refreshedToken is sent,
     * as GCMToken, and it can be null, which do_Sign_In turns into "".
     */
    String refreshedToken, token;
    String AppVersion;
    /**
     * Sent as text through String.valueOf next to AppVersion, the version name.
     */
    int verCode;
    /**
     * Null until onCreate looks up this app's own package info.
     */
    PackageInfo pInfo = null;
    String runningApp;

/**********************************Facebook***************************************/
    String FacebookprofilePicUrl;
    /**
     * Receives the Facebook login results that onActivityResult passes on for every request code
     * other than 9001.
     */
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    /**
     * Built in onCreate and registered on loginButton; its onSuccess starts the Graph request that
     * leads to facebook_Sign_In.
     */
    FacebookCallback<LoginResult> callback;
    LoginButton loginButton;
/**********************************Facebook***************************************/

/**********************************Google***************************************/
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * A click starts the Google sign-in intent with request code 9001.
     */
    private SignInButton signInButton;
    /**
     * Built after the click listener is set, but the listener reads this field only when clicked,
     * and by then onCreate has finished.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Stays null when the Google account has no photo, and is then passed on as a null extra.
     */
    String GmailprofilePicUrl;
/**********************************Google***************************************/

    String Facebookemail = "", Facebookname = "", Facebookid = "", Facebooktoken = "", Facebookexpiretoken = "";
    /**
     * These start empty, so the mobile sign-in sends "" as GoogleUserID until a Google sign-in has
     * set Gmailid.
     */
    String Gmailemail = "", Gmailname = "", Gmailid = "";

    @Override
    protected void onStart() {
        super.onStart();
        // Runtime permissions exist from API 23; below that they are granted at install and the
        // request is skipped. requestPermissions returns at once and the answer arrives later in
        // onRequestPermissionsResult, so the check below sees the state from before this request.
        // On a first launch READ_PHONE_STATE is not yet granted and the identifiers keep their
        // earlier values.
        if (Build.VERSION.SDK_INT >= 23) {
            this.requestPermissions(
                    new String[]{android.Manifest.permission.READ_PHONE_STATE,
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.READ_SMS,
                            Manifest.permission.RECEIVE_SMS}
                    , REQUEST_CODE_ASK_PERMISSIONS);
        }
        TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Reading the device and subscriber IDs needs READ_PHONE_STATE. Without it DeviceID and
        // IMSI stay "" or keep what the auto-login block read.
        if (ActivityCompat.checkSelfPermission(Signin.this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // Also copied to ErrorLog.Device_ID so later error logs carry it; the tasks send it as
            // the IMEI parameter.
            DeviceID = mngr.getDeviceId();
            ErrorLog.Device_ID = DeviceID;
            // without a SIM the subscriber id is null
            String subscriberId = mngr.getSubscriberId();
            IMSI = subscriberId == null ? "" : subscriberId;

            // An empty IMSI means no SIM. The dialog's only button sends the user to the home
            // screen and kills this process, so the app cannot be used without a SIM.
            if(IMSI.equals("")) {
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(Signin.this);
                builder.setMessage("No Sim Inserted").setTitle("Sim");
                AlertDialog dialog = builder.create();

                // The button is added to the builder after the first create call, so the dialog is
                // built again below to include it, and only that second dialog is shown.
                builder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    // The home screen is brought forward first so the launcher is
                                    // in front when killProcess ends this process.
                                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                                    homeIntent.addCategory(Intent.CATEGORY_HOME);
                                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(homeIntent);
                                    android.os.Process.killProcess(android.os.Process.myPid());

                                } catch (Exception ex) {
                                    // Failures go to both FirebaseCrash and ErrorLog under the
                                    // same tag and extra text; every catch block in this class
                                    // follows this pattern.
                                    String error = ex.toString();
                                    String Logtag = className + "|" + "onCreate" + "|" + "setPositiveButton";
                                    String Extra = " ";
                                    FirebaseCrash.log(Logtag + Extra + error);
                                    FirebaseCrash.report(ex);
                                    ErrorLog.errorLog(Logtag, Extra, error);
                                    ex.printStackTrace();
                                }
                            }
                        });
                dialog = builder.create();
                dialog.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);

        activity_signin_txt_number = (EditText) findViewById(R.id.activity_signin_txt_number);
        activity_signin_txt_password = (EditText) findViewById(R.id.activity_signin_txt_password);
        activity_signin_btn_signin = (Button) findViewById(R.id.activity_signin_btn_signin);
        signInButton = (SignInButton) findViewById(R.id.btn_Login);
        loginButton = (LoginButton) findViewById(R.id.login_button);

        // When the application's auto-login setting is "0", every stored login key is cleared
        // before the preferences are read further down. User_LoggedIn then reads as 0 and no
        // automatic sign-in happens.
        if(((MyApplication) this.getApplication()).getAuto_Login().toString().equals("0")) {
            SharedPreferences sharedPref = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.clear();
            editor.commit();
        }

        // If the instance ID has no token yet, this returns null, and so does the second call
        // below.
        token = FirebaseInstanceId.getInstance().getToken();
        Log.d("Main Activity", "Token: " + token);

        refreshedToken = FirebaseInstanceId.getInstance().getToken();

        try {
            // Looks up this app's own package, so the version name and code can be sent with each
            // sign-in.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppVersion = pInfo.versionName;
        verCode = pInfo.versionCode;

        // Mobile sign-in needs both fields non-empty. The twelve execute arguments are in the
        // order doInBackground reads them: param[0] is the number and param[11] the longitude.
        activity_signin_btn_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SignInNumber = activity_signin_txt_number.getText().toString();
                    SignInPassword = activity_signin_txt_password.getText().toString();

                    if (!SignInNumber.isEmpty() && !SignInPassword.isEmpty()) {
                        SignInSource = "mobile";
                        // Facebookid and Gmailid are passed as they stand: after a social login
                        // they carry that account's IDs into this request, and otherwise they are
                        // "".
                        new do_Sign_In().execute(SignInNumber, SignInPassword, Facebookid, Gmailid, SignInSource, refreshedToken, AppVersion,
                                String.valueOf(verCode), DeviceID,IMSI,
                                ((MyApplication) getApplication()).getCurrent_Lat(),((MyApplication) getApplication()).getCurrent_Lon());
                    }
                    else
                        Toast.makeText(Signin.this, "Please enter your number or password", Toast.LENGTH_LONG).show();
                }
                catch (Exception ex)
                {
                    String error = ex.toString();
                    String Logtag = className + "|" + "signin_Click";
                    String Extra = " ";
                    FirebaseCrash.log(Logtag + Extra + error);
                    FirebaseCrash.report(ex);
                    ErrorLog.errorLog(Logtag, Extra, error);
                    ex.printStackTrace();
                }
            }
        });

        try {
            // Reads any dynamic link in the launching intent. The listeners are bound to this
            // activity, so they are dropped once it stops.
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(getIntent())
                    .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            // Get deep link from result (may be null if no link is found)
                            Uri DeepLink = null;
                            // pendingDynamicLinkData is null when the intent carried no link.
                            if (pendingDynamicLinkData != null) {
                                DeepLink = pendingDynamicLinkData.getLink();
                                // equals is called on the constant, so a missing DL_CAT (null)
                                // does not throw. Only an INVITE link stores its REF_CODE on the
                                // application object, and that value is null if the link has no
                                // REF_CODE.
                                if ("INVITE".equals(DeepLink.getQueryParameter("DL_CAT"))) {
                                    String RefCode = DeepLink.getQueryParameter("REF_CODE");
                                    ((MyApplication) getApplication()).setClient_RefCode(RefCode);
                                }
                            }
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w("DL_Receive: ", "getDynamicLink:onFailure", e);
                        }
                    });
        } catch (Exception ex) {
            String error = ex.toString();
            String Logtag = className + "|" + "onCreate";
            String Extra = " ";
            FirebaseCrash.log(Logtag + Extra + error);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(Logtag, Extra, error);
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
        }


        // Copies the stored account onto the application object on every create, whether or not a
        // user is signed in; missing keys fall back to 0 or "".
        try {
            SharedPreferences sharedPref; int User_LoggedIn = 0; int User_ID = 0; String client_Name = "", client_Email = "", client_Number = "", client_InviteCode = "", client_Password = "", client_GmailId = "", client_FacebookId = "", client_Pic = "";
            sharedPref = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);

            User_LoggedIn = sharedPref.getInt("User_LoggedIn", 0);
            User_ID = sharedPref.getInt("User_ID", 0);
            client_Name = sharedPref.getString("User_Name", "");
            client_Email = sharedPref.getString("User_Email", "");
            client_Number = sharedPref.getString("User_Number", "");
            client_InviteCode = sharedPref.getString("User_InviteCode", "");
            client_Password = sharedPref.getString("User_Password", "");
            SignInSource = sharedPref.getString("SigninSource", "");
            client_GmailId = sharedPref.getString("User_GmailId", "");
            client_FacebookId = sharedPref.getString("User_FacebookId", "");
            client_Pic = sharedPref.getString("User_Picture", "");

            ((MyApplication) this.getApplication()).setClient_Name(client_Name);
            ((MyApplication) this.getApplication()).setClient_Email(client_Email);
            ((MyApplication) this.getApplication()).setClient_ID(String.valueOf(User_ID));
            ((MyApplication) this.getApplication()).setClient_Number(client_Number);
            ((MyApplication) this.getApplication()).setClient_InviteCode(client_InviteCode);
            ((MyApplication) this.getApplication()).setprofile_Picture(client_Pic);

            // Replay needs both the logged-in flag 1 and a positive user ID, and the sign-in tasks
            // write these only after a successful reply.
            if(User_LoggedIn == 1 && User_ID > 0) {
                // onStart reads the identifiers only after this sign-in has set off, so they are read here too
                TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (ActivityCompat.checkSelfPermission(Signin.this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    DeviceID = mngr.getDeviceId();
                    IMSI = mngr.getSubscriberId() == null ? "" : mngr.getSubscriberId();
                }
                // Putting the stored values into the fields lets do_Sign_In.onPostExecute save the
                // password from the field again after the replay.
                activity_signin_txt_number.setText(client_Number);
                activity_signin_txt_password.setText(client_Password);
                // "Gmail" and "Fmail" are the sources stored by the Google and Facebook tasks.
                // Those accounts replay through do_Sign_In with their stored social IDs and no
                // check on number or password. Any other source, "mobile" included, needs both to
                // be non-empty.
                if (SignInSource.equals("Gmail") || SignInSource.equals("Fmail")) {
                    new do_Sign_In().execute(client_Number, client_Password, client_FacebookId, client_GmailId, SignInSource, refreshedToken, AppVersion,
                            String.valueOf(verCode), DeviceID, IMSI,
                            ((MyApplication) getApplication()).getCurrent_Lat(), ((MyApplication) getApplication()).getCurrent_Lon());
                } else {
                    if (!client_Number.isEmpty() && !client_Password.isEmpty()) {
                        new do_Sign_In().execute(client_Number, client_Password, client_FacebookId, client_GmailId, SignInSource, refreshedToken, AppVersion,
                                String.valueOf(verCode), DeviceID,IMSI,
                                ((MyApplication) getApplication()).getCurrent_Lat(),((MyApplication) getApplication()).getCurrent_Lon());
                    }
                    else
                        Toast.makeText(Signin.this, "Please enter your number or password. ", Toast.LENGTH_LONG).show();
                }
            }

        } catch (Exception ex) {
            String error = ex.toString();
            String Logtag = className + "|" + "onCreate";
            String Extra = " ";
            FirebaseCrash.log(Logtag + Extra + error);
            FirebaseCrash.report(ex);
            ErrorLog.errorLog(Logtag, Extra, error);
            ex.printStackTrace();
        }


/**********************************Facebook***************************************/
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Created after sdkInitialize has set up the Facebook SDK with the application context.
        callbackManager = CallbackManager.Factory.create();

        // Both trackers have empty handlers. They start here and stop in onDestroy, so they are
        // active only while the activity exists.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

            }
        };

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {

            }
        };
        accessTokenTracker.startTracking();
        profileTracker.startTracking();

        callback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Final because the Graph callback below reads it after onSuccess has returned.
                final AccessToken accessToken = loginResult.getAccessToken();

                Profile profile = Profile.getCurrentProfile();

                // The "me" request asks for the fields set in the bundle below. When it completes,
                // the callback collects the profile and, if nothing throws before that, starts
                // facebook_Sign_In.
                GraphRequest Request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(final JSONObject object, GraphResponse response) {
                        Log.v("LoginActivity", response.toString());
                        try {

                            try {
                                // A reply without a picture, or with a null JSON body, lands in
                                // this inner catch. The picture is therefore optional, and the
                                // token and profile are still read below.
                                JSONObject resp = response.getJSONObject();

                                if (resp.has("picture")) {
                                    // The Graph picture field nests the URL as picture.data.url;
                                    // it also becomes the application's profile picture.
                                    FacebookprofilePicUrl = resp.getJSONObject("picture").getJSONObject("data").getString("url");

                                    ((MyApplication) Signin.this.getApplication()).setprofile_Picture(FacebookprofilePicUrl);
                                }
                            }
                            catch(Exception ex)
                            {
                                ex.printStackTrace();
                            }


                            // The token and its formatted expiry are kept for
                            // AcceptMobileNumberForSignUp, which receives them when the server has
                            // no account for this Facebook ID.
                            Facebooktoken = accessToken.getToken();

                            Date expDate = accessToken.getExpires();
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(expDate);
                            String year = String.valueOf(cal.get(Calendar.YEAR));
                            // Calendar.MONTH counts from 0, so 1 is added. No field is
                            // zero-padded: month 3, day 5, 7 hours, 4 minutes and 9 seconds give
                            // "3-5 7:4:9" after the year, and ":000" is appended as a fixed
                            // millisecond part.
                            String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
                            String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));

                            String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
                            String minutes = String.valueOf(cal.get(Calendar.MINUTE));
                            String second = String.valueOf(cal.get(Calendar.SECOND));

                            Facebookexpiretoken = year + "-" + month + "-" + day + " " + hour + ":" + minutes + ":" + second + ":" + "000";

                            // name and id are required. getString throws on a missing key, and the
                            // outer catch then skips facebook_Sign_In.
                            Facebookname = object.getString("name"); //name
                            Facebookid = object.getString("id"); //id
                            // Email has its own try because the user may not share it. On failure
                            // Facebookemail keeps its earlier value, "" at first, and the flow
                            // goes on.
                            try {
                                Facebookemail = object.getString("email");
                            } catch (Exception ex) {
                                String error = ex.toString();
                                String Logtag = className + "|" + "FacebookCallback";
                                String Extra = Facebookemail.toString();
                                FirebaseCrash.log(Logtag + Extra + error);
                                FirebaseCrash.report(ex);
                                ErrorLog.errorLog(Logtag, Extra, error);
                            }

                            // Seven arguments in the order facebook_Sign_In reads them: ID,
                            // version name, version code, device ID, IMSI, latitude and longitude.
                            if (!Facebookid.isEmpty()){
                                new facebook_Sign_In().execute(Facebookid,
                                        AppVersion, String.valueOf(verCode), DeviceID,IMSI,
                                        ((MyApplication) getApplication()).getCurrent_Lat(),((MyApplication) getApplication()).getCurrent_Lon());
                            }

                        } catch (Exception ex) {
                            String error = ex.toString();
                            String Logtag = className + "|" + "FacebookCallback";
                            String Extra = accessToken.toString();
                            FirebaseCrash.log(Logtag + Extra + error);
                            FirebaseCrash.report(ex);
                            ErrorLog.errorLog(Logtag, Extra, error);
                            Log.v("Application code", ex.toString());
                        }
                    }
                });

                // The fields parameter limits the Graph reply to these keys; the callback reads
                // only name, id, email and picture.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,gender,birthday,picture");
                Request.setParameters(parameters);
                // executeAsync returns at once, and the callback above runs when the reply
                // arrives.
                Request.executeAsync();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        };

        // The email read permission lets the Graph reply include the email field the callback asks
        // for.
        loginButton.setReadPermissions("email");
        // Callback registration
        loginButton.registerCallback(callbackManager, callback);
/**********************************Facebook***************************************/

/**********************************Google***************************************/
        signInButton.setOnClickListener(new View.OnClickListener() {
            // 9001 is the code onActivityResult checks to tell Google results from Facebook ones.
            @Override
            public void onClick(View v) {
                Intent intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                startActivityForResult(intent, 9001);
            }
        });

        // DEFAULT_SIGN_IN with requestEmail gives an account that carries an ID, a display name
        // and an email.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
        // reports failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();
/**********************************Google***************************************/
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the startTracking calls in onCreate.
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }

    @Override
    public void onBackPressed() {
        // Back opens the home screen instead of finishing, so this activity stays in its task.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }

    /**
     * Only REQUEST_CODE_ASK_PERMISSIONS (123) is handled here; other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {

        switch (requestCode) {

            case REQUEST_CODE_ASK_PERMISSIONS:
                // The inner break leaves only the loop, so at most one "Permission Denied" toast
                // shows however many permissions were refused; the outer break then ends the case.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 9001 is a Google result; the Google API reads the account from the returned
        // intent.
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A cancelled or failed Google sign-in has no account, and nothing further happens.
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();

                Gmailname = account.getDisplayName();
                Gmailemail = account.getEmail();
                // The account ID is what Gmail_Sign_In sends as GoogleUserID.
                Gmailid = account.getId();
                // getPhotoUrl returns null for an account with no photo, so the toString throws.
                // The catch logs it, GmailprofilePicUrl keeps its earlier value, and the sign-in
                // below still runs.
                try {
                    Gmailemail = account.getEmail();
                    GmailprofilePicUrl = account.getPhotoUrl().toString();
                    ((MyApplication) Signin.this.getApplication()).setprofile_Picture(GmailprofilePicUrl);
                }
                catch (Exception ex)
                {
                    String error = ex.toString();
                    String Logtag = className + "|" + "onActivityResult";
                    String Extra = Gmailemail.toString();
                    FirebaseCrash.log(Logtag + Extra + error);
                    FirebaseCrash.report(ex);
                    ErrorLog.errorLog(Logtag, Extra, error);
                }

                // Only a non-empty ID starts Gmail_Sign_In, with the same seven-argument order as
                // the Facebook task.
                if (!Gmailid.isEmpty()) {
                    new Gmail_Sign_In().execute(Gmailid,
                            AppVersion, String.valueOf(verCode), DeviceID,IMSI,
                            ((MyApplication) getApplication()).getCurrent_Lat(),((MyApplication) getApplication()).getCurrent_Lon());
                }
            }
        } else {
            // Every other request code, the Facebook login's included, goes to callbackManager,
            // which hands it to the registered Facebook callback.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Opens Signup and finishes this activity, so going back from Signup does not return here.
     */
    public void onBtnSignUp_Click(View v) { try {
        Intent intent = new Intent(getApplicationContext(), Signup.class);
        startActivity(intent);
        finish();
    } catch (Exception ex) {
        String error = ex.toString();
        String Logtag = className + "|" + "onBtnSignUp_Click";
        String Extra = " ";
        FirebaseCrash.log(Logtag + Extra + error);
        FirebaseCrash.report(ex);
        ErrorLog.errorLog(Logtag, Extra, error);
        ex.printStackTrace();
    }
    }

    /**
     * Defaults to "" so the tasks' toString calls get a value even when READ_PHONE_STATE was never
     * granted.
     */
    String DeviceID = "", IMSI = "";

    /**
     * Sends the number-and-password sign-in. onPreExecute shows progress on the UI thread,
     * doInBackground makes the SOAP call off it and returns rows, and onPostExecute acts on row 0.
     */
    private class do_Sign_In extends AsyncTask<String, Void, String[][]> {
        /**
         * Stays null unless the reply's table has at least one child. A null result makes
         * onPostExecute show "Internal server error.".
         */
        String[][] response_status = null;
        private ProgressDialog dialog = new ProgressDialog(Signin.this);

        /**
         * Expects twelve params: number, password, Facebook ID, Google ID, source, token, version
         * name, version code, device ID, IMSI, latitude and longitude. Fewer than twelve throws
         * ArrayIndexOutOfBoundsException, which the outer catch handles.
         */
        @Override
        protected String[][] doInBackground(String... param) {
            try {
                // HashMap keeps no insertion order, so the properties reach the request in hash
                // order, whatever the order of the put calls.
                HashMap<String, Object> PARAMETERS = new HashMap<String, Object>();
                PARAMETERS.put("MobileNumber", param[0].toString());
                PARAMETERS.put("Password", param[1].toString());
                PARAMETERS.put("FacebookUserID", param[2].toString());
                PARAMETERS.put("GoogleUserID", param[3].toString());
                PARAMETERS.put("SigninSource", param[4].toString());
                // Only the token slot is checked for null. A null in any other slot makes toString
                // throw, and the outer catch then returns null.
                PARAMETERS.put("GCMToken", param[5] == null ? "" : param[5]);
                PARAMETERS.put("AppVersion", param[6].toString());
                PARAMETERS.put("verCode", param[7].toString());
                PARAMETERS.put("IMEI", param[8].toString());
                PARAMETERS.put("IMSI", param[9].toString());
                PARAMETERS.put("Current_Lat", param[10].toString());
                PARAMETERS.put("Current_Lon", param[11].toString());

                String SOAP_ACTION = "http://tempuri.org/sign_In";
                String OPERATION_NAME = "sign_In";
                String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
                // The address comes from the application object's end URL; the action, operation
                // name and namespace are fixed in code.
                String SOAP_ADDRESS = ((MyApplication) getApplication()).getEnd_URL();

                SoapObject soapRequest = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

                //input parameters
                Iterator myVeryOwnIterator = PARAMETERS.entrySet().iterator();
                // Each entry becomes a named SOAP property. Every value here is a String, so only
                // the String type branch is taken; a value of another type would get no type at
                // all.
                while (myVeryOwnIterator.hasNext()) {
                    Map.Entry pair = (Map.Entry) myVeryOwnIterator.next();
                    PropertyInfo pi = new PropertyInfo();
                    pi.setName(pair.getKey().toString());
                    pi.setValue(pair.getValue());
                    if (pair.getValue() instanceof Integer == true)
                        pi.setType(Integer.class);
                    else if (pair.getValue() instanceof String == true)
                        pi.setType(String.class);
                    else if (pair.getValue() instanceof Double == true)
                        pi.setType(Double.class);
                    soapRequest.addProperty(pi);
                }

                // SOAP 1.1 envelope; dotNet set to true makes ksoap2 write the request in the form
                // .NET services expect.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // 	(Puts all required dotnet soap-headers in)
                envelope.dotNet = true;
                envelope.setOutputSoapObject(soapRequest);

                HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);
                SoapObject response = null;
                // A transport or parsing failure is logged here and leaves response null.
                try {
                    httpTransport.call(SOAP_ACTION, envelope);
                    response = (SoapObject) envelope.getResponse();
                } catch (Exception ex) {
                    String error = ex.toString();
                    String Logtag = className + "|" + "do_Sign_In" + "|" + "doInBackground";
                    String Extra = SOAP_ACTION.toString() + "|" + envelope.toString();
                    FirebaseCrash.log(Logtag + Extra + error);
                    FirebaseCrash.report(ex);
                    ErrorLog.errorLog(Logtag, Extra, error);
                    ex.printStackTrace();
                }
                // The reply is read as nested objects: property 1 of the response holds a table,
                // and the table's first child holds the rows. Each row needs Status, ErrorCode,
                // ErrorToShow, ErrorStack and Extra, and a missing one throws into the outer
                // catch.
                SoapObject loginInfo = (SoapObject) response.getProperty(1);
                if (loginInfo.getPropertyCount() > 0) {
                    SoapObject response_show = (SoapObject) loginInfo.getProperty(0);
                    // One row per child, with five columns in the fixed order below. Two children
                    // give a 2-by-5 array, of which onPostExecute reads only row 0.
                    response_status = new String[response_show.getPropertyCount()][5];
                    for (int i = 0; i < response_show.getPropertyCount(); i++) {
                        SoapObject data = (SoapObject) response_show.getProperty(i);
                        response_status[i][0] = data.getProperty("Status").toString();
                        response_status[i][1] = data.getProperty("ErrorCode").toString();
                        response_status[i][2] = data.getProperty("ErrorToShow").toString();
                        response_status[i][3] = data.getProperty("ErrorStack").toString();
                        response_status[i][4] = data.getProperty("Extra").toString();
                    }
                }


            } catch (Exception ex) {
                // The catch logs the failure and returns response_status as it stands: null if the
                // exception came before the array was allocated.
                String error = ex.toString();
                String Logtag = className + "|" + "do_Sign_In" + "|" + "doInBackground";
                String Extra = param.toString();
                FirebaseCrash.log(Logtag + Extra + error);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(Logtag, Extra, error);
                ex.printStackTrace();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            return response_status;
        }

        /**
         * Runs on the UI thread before doInBackground. The dialog was created with the task, bound
         * to this activity.
         */
        @Override
        protected void onPreExecute() {
            try {
                dialog.setMessage("Logging you in Awami Sawari, Please wait");
                dialog.show();
            } catch (Exception ex) {
                String error = ex.toString();
                String Logtag = className + "|" + "do_Sign_In" + "|" + "onPreExecute";
                String Extra = " ";
                FirebaseCrash.log(Logtag + Extra + error);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(Logtag, Extra, error);
                ex.printStackTrace();
            }
        }

        /**
         * Runs instead of onPostExecute when the task is cancelled, and only dismisses the dialog.
         */
        @Override
        protected void onCancelled() {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
                String error = ex.toString();
                String Logtag = className + "|" + "do_Sign_In" + "|" + "onCancelled";
                String Extra = " ";
                FirebaseCrash.log(Logtag + Extra + error);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(Logtag, Extra, error);
                ex.printStackTrace();
            }
        }

        /**
         * The dialog is dismissed in its own try, so a failure there does not stop the reply from
         * being handled.
         */
        @Override
        protected void onPostExecute(String[][] response_status_dt) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
                String error = ex.toString();
                String Logtag = className + "|" + "do_Sign_In" + "|" + "onPostExecute";
                String Extra = " ";
                FirebaseCrash.log(Logtag + Extra + error);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(Logtag, Extra, error);
                ex.printStackTrace();
            }

            try {
                // There are four outcomes. A null result shows a generic error. Status "1" with
                // Extra other than "0" signs the user in. Status "1" with Extra "0" shows an
                // invalid-credentials toast. Any other status clears the stored login and shows
                // the server's ErrorToShow.
                if(response_status_dt != null) {
                    if (response_status_dt[0][0].equals("1")) {
                        if (!(response_status_dt[0][4].equals("0"))) {

                            try {
                                // split takes a regex, and a bare "|" matches the empty string,
                                // which would split into single characters; Pattern.quote makes it
                                // literal. Extra "42|name|mail|0300|INV|1" gives six fields: user
                                // ID, name, email, number, invite code, and the value passed to
                                // setIsAppRunning. Fewer than six throws into the catch below.
                                String[] User_Detail = response_status_dt[0][4].toString().split(Pattern.quote("|"));

                                String client_Name = User_Detail[1];
                                String client_Email = User_Detail[2];
                                String client_Number = User_Detail[3];
                                String client_InviteCode = User_Detail[4];
                                String client_IsApplied = User_Detail[5];

                                SharedPreferences sharedPref = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putInt("User_LoggedIn", 1);
                                // parseInt throws on a non-numeric ID before commit, so a
                                // malformed reply stores nothing.
                                editor.putInt("User_ID", Integer.parseInt(User_Detail[0]));
                                editor.putString("User_Name", client_Name);
                                editor.putString("User_Email", client_Email);
                                editor.putString("User_Number", client_Number);
                                editor.putString("User_InviteCode", client_InviteCode);
                                // The password is read from the field when the reply arrives, so
                                // an edit made while the request runs changes what is stored.
                                editor.putString("User_Password", activity_signin_txt_password.getText().toString());
                                // Stores the field's current value: "mobile" after the button, or
                                // the stored source after a replay, so "Gmail" and "Fmail" survive
                                // a replayed sign-in.
                                editor.putString("SigninSource", SignInSource);
                                editor.commit();

                                ((MyApplication) Signin.this.getApplication()).setClient_ID(User_Detail[0]);
                                ((MyApplication) Signin.this.getApplication()).setClient_Name(client_Name);
                                ((MyApplication) Signin.this.getApplication()).setClient_Email(client_Email);
                                ((MyApplication) Signin.this.getApplication()).setClient_Number(client_Number);
                                ((MyApplication) Signin.this.getApplication()).setClient_InviteCode(client_InviteCode);
                                ((MyApplication) Signin.this.getApplication()).setIsAppRunning(client_IsApplied);

                                // When the application's mService reports its status as true,
                                // connectMessage is called and Default opens, finishing this
                                // activity. Otherwise SignalRService is started and the user stays
                                // here; this task does not retry.
                                if (((MyApplication) Signin.this.getApplication()).mService.signalRService_status) {
                                    ((MyApplication) Signin.this.getApplication()).mService.connectMessage();

                                    Intent intent = new Intent(getApplicationContext(), Default.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    startService(new Intent(Signin.this, SignalRService.class));
                                    Toast.makeText(getApplicationContext(), "Unable to connect with service", Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception ex) {
                                String error = ex.toString();
                                String Logtag = className + "|" + "do_Sign_In" + "|" + "onPostExecute";
                                String Extra = response_status_dt.toString();
                                FirebaseCrash.log(Logtag + Extra + error);
                                FirebaseCrash.report(ex);
                                ErrorLog.errorLog(Logtag, Extra, error);
                                ex.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Invalid Email or Password. Please try again.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Any status other than "1" removes every stored key, so the next launch
                        // does not replay this sign-in.
                        try {
                            SharedPreferences sharedPref = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.clear();
                            editor.commit();
                            Toast.makeText(getApplicationContext(), response_status_dt[0][2], Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                            String error = ex.toString();
                            String Logtag = className + "|" + "do_Sign_In" + "|" + "onPostExecute";
                            String Extra = response_status_dt.toString();
                            FirebaseCrash.log(Logtag + Extra + error);
                            FirebaseCrash.report(ex);
                            ErrorLog.errorLog(Logtag, Extra, error);
                            ex.printStackTrace();
                        }
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Internal server error.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                String error = ex.toString();
                String Logtag = className + "|" + "do_Sign_In" + "|" + "onPostExecute";
                String Extra = response_status_dt.toString();
                FirebaseCrash.log(Logtag + Extra + error);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(Logtag, Extra, error);
                ex.printStackTrace();
            }
        }
    }


    /**
     * Asks the server whether a Facebook ID already has an account. It follows the same task flow
     * as do_Sign_In, but uses the GetFacebookRegistrationStatus operation and seven parameters.
     */
    private class facebook_Sign_In extends AsyncTask<String, Void, String[][]> {
        String[][] response_status = null;
        private ProgressDialog dialog = new ProgressDialog(Signin.this);

        /**
         * Params: Facebook ID, version name, version code, device ID, IMSI, latitude and
         * longitude; a null in any slot throws into the outer catch.
         */
        @Override
        protected String[][] doInBackground(String... param) {
            try {
                HashMap<String, Object> PARAMETERS = new HashMap<String, Object>();
                PARAMETERS.put("FacebookUserID", param[0].toString());
                PARAMETERS.put("AppVersion", param[1].toString());
                PARAMETERS.put("verCode", param[2].toString());
                PARAMETERS.put("IMEI", param[3].toString());
                PARAMETERS.put("IMSI", param[4].toString());
                PARAMETERS.put("Current_Lat", param[5].toString());
                PARAMETERS.put("Current_Lon", param[6].toString());

                String SOAP_ACTION = "http://tempuri.org/GetFacebookRegistrationStatus";
                String OPERATION_NAME = "GetFacebookRegistrationStatus";
                String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
                String SOAP_ADDRESS = ((MyApplication) getApplication()).getEnd_URL();

                SoapObject soapRequest = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

                //input parameters
                Iterator myVeryOwnIterator = PARAMETERS.entrySet().iterator();
                while (myVeryOwnIterator.hasNext()) {
                    Map.Entry pair = (Map.Entry) myVeryOwnIterator.next();
                    PropertyInfo pi = new PropertyInfo();
                    pi.setName(pair.getKey().toString());
                    pi.setValue(pair.getValue());
                    if (pair.getValue() instanceof Integer == true)
                        pi.setType(Integer.class);
                    else if (pair.getValue() instanceof String == true)
                        pi.setType(String.class);
                    else if (pair.getValue() instanceof Double == true)
                        pi.setType(Double.class);
                    soapRequest.addProperty(pi);
                }

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // 	(Puts all required dotnet soap-headers in)
                envelope.dotNet = true;
                envelope.setOutputSoapObject(soapRequest);

                HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);
                SoapObject response = null;
                try {
                    httpTransport.call(SOAP_ACTION, envelope);
                    response = (SoapObject) envelope.getResponse();
                } catch (Exception ex) {
                    String error = ex.toString();
                    String Logtag = className + "|" + "facebook_Sign_In" + "|" + "doInBackground";
                    String Extra = SOAP_ACTION.toString() + "|" + envelope.toString();
                    FirebaseCrash.log(Logtag + Extra + error);
                    FirebaseCrash.report(ex);
                    ErrorLog.errorLog(Logtag, Extra, error);
                    ex.printStackTrace();
                }

                // Same reply layout as the mobile sign-in: the rows sit under the first child of
                // property 1.
                SoapObject loginInfo = (SoapObject) response.getProperty(1);
                if (loginInfo.getPropertyCount() > 0) {
                    SoapObject response_show = (SoapObject) loginInfo.getProperty(0);
                    response_status = new String[response_show.getPropertyCount()][5];
                    for (int i = 0; i < response_show.getPropertyCount(); i++) {
                        SoapObject data = (SoapObject) response_show.getProperty(i);
                        response_status[i][0] = data.getProperty("Status").toString();
                        response_status[i][1] = data.getProperty("ErrorCode").toString();
                        response_status[i][2] = data.getProperty("ErrorToShow").toString();
                        response_status[i][3] = data.getProperty("ErrorStack").toString();
                        response_status[i][4] = data.getProperty("Extra").toString();
                    }
                }
            } catch (Exception ex) {
                String error = ex.toString();
                String Logtag = className + "|" + "facebook_Sign_In" + "|" + "doInBackground";
                String Extra = param.toString();
                FirebaseCrash.log(Logtag + Extra + error);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(Logtag, Extra, error);
                ex.printStackTrace();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            return response_status;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog.setMessage("Logging you in Awami Sawari, Please wait");
                dialog.show();
            } catch (Exception ex) {
                String error = ex.toString();
                String Logtag = className + "|" + "facebook_Sign_In" + "|" + "onPreExecute";
                String Extra = " ";
                FirebaseCrash.log(Logtag + Extra + error);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(Logtag, Extra, error);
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
                String error = ex.toString();
                String Logtag = className + "|" + "facebook_Sign_In" + "|" + "onCancelled";
                String Extra = " ";
                FirebaseCrash.log(Logtag + Extra + error);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(Logtag, Extra, error);
                ex.printStackTrace();
            }
        }

        /**
         * Same four outcomes as do_Sign_In, except that Extra "0" starts the Facebook registration
         * screen instead of showing a toast.
         */
        @Override
        protected void onPostExecute(String[][] response_status_dt) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
                String error = ex.toString();
                String Logtag = className + "|" + "facebook_Sign_In" + "|" + "onPostExecute";
                String Extra = " ";
                FirebaseCrash.log(Logtag + Extra + error);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(Logtag, Extra, error);
                ex.printStackTrace();
            }

            try {
                if (response_status_dt != null) {
                    if (response_status_dt[0][0].equals("1")) {
                        if (!(response_status_dt[0][4].equals("0"))) {
                            try {

                                // Extra needs at least seven fields here: ID, name, email, number,
                                // the running flag, Facebook ID and picture URL. A missing index 6
                                // throws before commit, so nothing is stored.
                                String[] User_Detail = response_status_dt[0][4].toString().split(Pattern.quote("|"));

                                SharedPreferences sharedPref = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putInt("User_LoggedIn", 1);
                                editor.putInt("User_ID", Integer.parseInt(User_Detail[0]));
                                editor.putString("User_Name", User_Detail[1]);
                                editor.putString("User_Email", User_Detail[2]);
                                editor.putString("User_Number", User_Detail[3]);
                                editor.putString("User_FacebookId", User_Detail[5]);
                                editor.putString("User_Picture", User_Detail[6]);
                                // onCreate checks for "Fmail" to replay this account through
                                // do_Sign_In.
                                editor.putString("SigninSource", "Fmail");
                                editor.commit();

                                ((MyApplication) Signin.this.getApplication()).setClient_ID(User_Detail[0]);
                                ((MyApplication) Signin.this.getApplication()).setClient_Name(User_Detail[1]);
                                ((MyApplication) Signin.this.getApplication()).setClient_Email(User_Detail[2]);
                                ((MyApplication) Signin.this.getApplication()).setClient_Number(User_Detail[3]);
                                ((MyApplication) Signin.this.getApplication()).setIsAppRunning(User_Detail[4]);
                                ((MyApplication) Signin.this.getApplication()).setprofile_Picture(User_Detail[6]);

                                if (((MyApplication) Signin.this.getApplication()).mService.signalRService_status) {
                                    ((MyApplication) Signin.this.getApplication()).mService.connectMessage();

                                    Intent intent = new Intent(getApplicationContext(), Default.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    startService(new Intent(Signin.this, SignalRService.class));
                                    Toast.makeText(getApplicationContext(), "Unable to connect with service", Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception ex) {
                                String error = ex.toString();
                                String Logtag = className + "|" + "facebook_Sign_In" + "|" + "onPostExecute";
                                String Extra = response_status_dt.toString();
                                FirebaseCrash.log(Logtag + Extra + error);
                                FirebaseCrash.report(ex);
                                ErrorLog.errorLog(Logtag, Extra, error);
                                ex.printStackTrace();
                            }
                        } else {
                            // Extra "0" means no account exists for this Facebook ID. The
                            // collected Facebook details go to AcceptMobileNumberForSignUp, and
                            // this activity stays open beneath it.
                            Intent it = new Intent(Signin.this, AcceptMobileNumberForSignUp.class);

                            it.putExtra("FacebookName", Facebookname);
                            it.putExtra("FacebookID", Facebookid);
                            it.putExtra("FacebookEmail", Facebookemail);
                            it.putExtra("FacebookToken", Facebooktoken);
                            it.putExtra("FacebookExpireToken", Facebookexpiretoken);
                            it.putExtra("FacebookProfilePic", FacebookprofilePicUrl);

                            startActivity(it);
                        }
                    } else {
                        try {
                            // As in do_Sign_In, a non-"1" status clears every stored key before
                            // the server's message is shown.
                            SharedPreferences sharedPref = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.clear();
                            editor.commit();
                            Toast.makeText(getApplicationContext(), response_status_dt[0][2], Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                            String error = ex.toString();
                            String Logtag = className + "|" + "facebook_Sign_In" + "|" + "onPostExecute";
                            String Extra = response_status_dt.toString();
                            FirebaseCrash.log(Logtag + Extra + error);
                            FirebaseCrash.report(ex);
                            ErrorLog.errorLog(Logtag, Extra, error);
                            ex.printStackTrace();
                        }
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Internal server error.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                String error = ex.toString();
                String Logtag = className + "|" + "facebook_Sign_In" + "|" + "onPostExecute";
                String Extra = response_status_dt.toString();
                FirebaseCrash.log(Logtag + Extra + error);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(Logtag, Extra, error);
                ex.printStackTrace();
            }

        }
    }

    /**
     * Same flow as facebook_Sign_In for a Google account ID, using the GetGoogleRegistrationStatus
     * operation.
     */
    private class Gmail_Sign_In extends AsyncTask<String, Void, String[][]> {
        String[][] response_status = null;
        private ProgressDialog dialog = new ProgressDialog(Signin.this);

        /**
         * Params come from onActivityResult: Google ID, version name, version code, device ID,
         * IMSI, latitude and longitude.
         */
        @Override
        protected String[][] doInBackground(String... param) {
            try {
                HashMap<String, Object> PARAMETERS = new HashMap<String, Object>();
                PARAMETERS.put("GoogleUserID", param[0].toString());
                PARAMETERS.put("AppVersion", param[1].toString());
                PARAMETERS.put("verCode", param[2].toString());
                PARAMETERS.put("IMEI", param[3].toString());
                PARAMETERS.put("IMSI", param[4].toString());
                PARAMETERS.put("Current_Lat", param[5].toString());
                PARAMETERS.put("Current_Lon", param[6].toString());

                String SOAP_ACTION = "http://tempuri.org/GetGoogleRegistrationStatus";
                String OPERATION_NAME = "GetGoogleRegistrationStatus";
                String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
                String SOAP_ADDRESS = ((MyApplication) getApplication()).getEnd_URL();

                SoapObject soapRequest = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

                //input parameters
                Iterator myVeryOwnIterator = PARAMETERS.entrySet().iterator();
                while (myVeryOwnIterator.hasNext()) {
                    Map.Entry pair = (Map.Entry) myVeryOwnIterator.next();
                    PropertyInfo pi = new PropertyInfo();
                    pi.setName(pair.getKey().toString());
                    pi.setValue(pair.getValue());
                    if (pair.getValue() instanceof Integer == true)
                        pi.setType(Integer.class);
                    else if (pair.getValue() instanceof String == true)
                        pi.setType(String.class);
                    else if (pair.getValue() instanceof Double == true)
                        pi.setType(Double.class);
                    soapRequest.addProperty(pi);
                }

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // 	(Puts all required dotnet soap-headers in)
                envelope.dotNet = true;
                envelope.setOutputSoapObject(soapRequest);

                HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);
                SoapObject response = null;
                try {
                    httpTransport.call(SOAP_ACTION, envelope);
                    response = (SoapObject) envelope.getResponse();
                } catch (Exception ex) {
                    String error = ex.toString();
                    String Logtag = className + "|" + "Gmail_Sign_In" + "|" + "doInBackground";
                    String Extra = SOAP_ACTION.toString() + "|" + envelope.toString();
                    FirebaseCrash.log(Logtag + Extra + error);
                    FirebaseCrash.report(ex);
                    ErrorLog.errorLog(Logtag, Extra, error);
                    ex.printStackTrace();
                }

                SoapObject loginInfo = (SoapObject) response.getProperty(1);
                if (loginInfo.getPropertyCount() > 0) {
                    SoapObject response_show = (SoapObject) loginInfo.getProperty(0);
                    response_status = new String[response_show.getPropertyCount()][5];
                    for (int i = 0; i < response_show.getPropertyCount(); i++) {
                        SoapObject data = (SoapObject) response_show.getProperty(i);
                        response_status[i][0] = data.getProperty("Status").toString();
                        response_status[i][1] = data.getProperty("ErrorCode").toString();
                        response_status[i][2] = data.getProperty("ErrorToShow").toString();
                        response_status[i][3] = data.getProperty("ErrorStack").toString();
                        response_status[i][4] = data.getProperty("Extra").toString();
                    }
                }
            } catch (Exception ex) {
                String error = ex.toString();
                String Logtag = className + "|" + "Gmail_Sign_In" + "|" + "doInBackground";
                String Extra = param.toString();
                FirebaseCrash.log(Logtag + Extra + error);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(Logtag, Extra, error);
                ex.printStackTrace();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            return response_status;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog.setMessage("Logging you in Awami Sawari, Please wait");
                dialog.show();
            } catch (Exception ex) {
                String error = ex.toString();
                String Logtag = className + "|" + "Gmail_Sign_In" + "|" + "onPreExecute";
                String Extra = " ";
                FirebaseCrash.log(Logtag + Extra + error);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(Logtag, Extra, error);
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
                String error = ex.toString();
                String Logtag = className + "|" + "Gmail_Sign_In" + "|" + "onCancelled";
                String Extra = " ";
                FirebaseCrash.log(Logtag + Extra + error);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(Logtag, Extra, error);
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String[][] response_status_dt) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
                String error = ex.toString();
                String Logtag = className + "|" + "Gmail_Sign_In" + "|" + "onPostExecute";
                String Extra = " ";
                FirebaseCrash.log(Logtag + Extra + error);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(Logtag, Extra, error);
                ex.printStackTrace();
            }

            try {
                if (response_status_dt != null) {
                    if (response_status_dt[0][0].equals("1")) {
                        if (!(response_status_dt[0][4].equals("0"))) {
                            try {
                                // Same seven-field layout as the Facebook reply, except that index
                                // 5 is the Google ID, stored as User_GmailId.
                                String[] User_Detail = response_status_dt[0][4].toString().split(Pattern.quote("|"));

                                SharedPreferences sharedPref = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putInt("User_LoggedIn", 1);
                                editor.putInt("User_ID", Integer.parseInt(User_Detail[0]));
                                editor.putString("User_Name", User_Detail[1]);
                                editor.putString("User_Email", User_Detail[2]);
                                editor.putString("User_Number", User_Detail[3]);
                                editor.putString("User_GmailId", User_Detail[5]);
                                editor.putString("User_Picture", User_Detail[6]);
                                // onCreate checks for "Gmail" to replay this account through
                                // do_Sign_In with the stored Google ID.
                                editor.putString("SigninSource", "Gmail");
                                editor.commit();

                                ((MyApplication) Signin.this.getApplication()).setClient_ID(User_Detail[0]);
                                ((MyApplication) Signin.this.getApplication()).setClient_Name(User_Detail[1]);
                                ((MyApplication) Signin.this.getApplication()).setClient_Email(User_Detail[2]);
                                ((MyApplication) Signin.this.getApplication()).setClient_Number(User_Detail[3]);
                                ((MyApplication) Signin.this.getApplication()).setIsAppRunning(User_Detail[4]);
                                ((MyApplication) Signin.this.getApplication()).setprofile_Picture(User_Detail[6]);

                                if (((MyApplication) Signin.this.getApplication()).mService.signalRService_status) {
                                    ((MyApplication) Signin.this.getApplication()).mService.connectMessage();

                                    Intent intent = new Intent(getApplicationContext(), Default.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    startService(new Intent(Signin.this, SignalRService.class));
                                    Toast.makeText(getApplicationContext(), "Unable to connect with service", Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception ex) {
                                String error = ex.toString();
                                String Logtag = className + "|" + "Gmail_Sign_In" + "|" + "onPostExecute";
                                String Extra = response_status_dt.toString();
                                FirebaseCrash.log(Logtag + Extra + error);
                                FirebaseCrash.report(ex);
                                ErrorLog.errorLog(Logtag, Extra, error);
                                ex.printStackTrace();
                            }
                        } else {
                            // No account exists for this Google ID, so the Google details go to
                            // AcceptMobileNumberForGmailSignUp; the picture extra is null when the
                            // account had no photo.
                            Intent it = new Intent(Signin.this, AcceptMobileNumberForGmailSignUp.class);

                            it.putExtra("GmailName", Gmailname);
                            it.putExtra("GmailID", Gmailid);
                            it.putExtra("GmailEmail", Gmailemail);
                            it.putExtra("GmailProfilePic", GmailprofilePicUrl);

                            startActivity(it);
                        }
                    } else {
                        try {
                            SharedPreferences sharedPref = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.clear();
                            editor.commit();
                            Toast.makeText(getApplicationContext(), response_status_dt[0][2], Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                            String error = ex.toString();
                            String Logtag = className + "|" + "Gmail_Sign_In" + "|" + "onPostExecute";
                            String Extra = response_status_dt.toString();
                            FirebaseCrash.log(Logtag + Extra + error);
                            FirebaseCrash.report(ex);
                            ErrorLog.errorLog(Logtag, Extra, error);
                            ex.printStackTrace();
                        }
                    }
                }
                else
                {
                    // Unlike the other two tasks, a null result here shows "Please try again."
                    // rather than "Internal server error.".
                    Toast.makeText(getApplicationContext(), "Please try again.", Toast.LENGTH_LONG).show();
                }

            } catch (Exception ex) {
                String error = ex.toString();
                String Logtag = className + "|" + "Gmail_Sign_In" + "|" + "onPostExecute";
                String Extra = response_status_dt.toString();
                FirebaseCrash.log(Logtag + Extra + error);
                FirebaseCrash.report(ex);
                ErrorLog.errorLog(Logtag, Extra, error);
                ex.printStackTrace();
            }
        }
    }

}
