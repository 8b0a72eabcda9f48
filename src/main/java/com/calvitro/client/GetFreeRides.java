/*
 * Shows the signed-in client's invite code on the "Get Free Rides" screen and lets the user copy
 * it or share it as a short link. The share path encodes a registration URL carrying the code and
 * wraps it in a long Firebase Dynamic Link. It then asks Firebase to shorten that link and sends
 * the result through a plain-text share intent. The screen also hosts the side navigation drawer,
 * whose handler moves to the other screens, opens a contact dialog for calling or emailing
 * support, and records the chosen item in two static fields. Every failure path logs through the
 * same four-step reporting block.
 */
package com.calvitro.client;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvitro.client.bll.MyApplication;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Activity for the referral screen; all its views and listeners are wired up in onCreate, so the
 * fields below are only valid after onCreate has run.
 */
public class GetFreeRides extends AppCompatActivity {
    private DrawerLayout mDrawerlayout;
    private ActionBarDrawerToggle mToggle;
    private Toolbar toolbar;
    Button btnCopyCode;
    TextView txtCode;
    Button btnInviteFriends;
    String copyCode;
    /**
     * Prefix joined to a method label in every error report this class writes.
     */
    String className = "GetFreeRides";

    private TextView txtName, txtWebsite;
    private ImageView imgNavHeaderBg, imgProfile;
    private View navHeader;


    /**
     * Tags stored into CURRENT_TAG by the drawer handler, paired with the index it writes into
     * navItemIndex.
     */
    private static final String TAG_HOME = "home";
    private static final String TAG_MOVIES = "movies";
    private static final String TAG_NOTIFICATIONS = "notifications";
    private static final String TAG_CONTACTUS = "contact us";
    private static final String TAG_SETTINGS = "settings";
    private static final String TAG_PRIVACYPOLICY = "privacy policy";
    private static final String TAG_PHOTOS = "photos";

    // index to identify current nav menu item
    public static int navItemIndex = 0;

    // tag of the current nav menu item
    public static String CURRENT_TAG = TAG_HOME;
    /**
     * Holds the contact dialog built in the drawer handler. The call and email listeners read it
     * through this field because they are created before the dialog exists; they can only fire
     * after it has been assigned and shown.
     */
    AlertDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_get_free_rides);

        toolbar = (Toolbar)findViewById(R.id.Free_Rides_toolbar);
        setSupportActionBar(toolbar);

        btnCopyCode =(Button)findViewById(R.id.btnCopyCode);
        btnInviteFriends =(Button)findViewById(R.id.btnInviteFriends);
        txtCode = (TextView)findViewById(R.id.txtCode);
        // The code comes from the application-wide MyApplication object. onCreate has no catch
        // here, so it relies on getClient_InviteCode returning a non-null value.
        txtCode.setText(((MyApplication) this.getApplication()).getClient_InviteCode().toString());

        btnCopyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // copyCode is set only here and goes to the clipboard; the invite link built below
                // reads the code from the screen.
                copyCode = txtCode.getText().toString();
                ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Invite Code", copyCode));
                Toast.makeText(GetFreeRides.this, "Link Copied",
                        Toast.LENGTH_SHORT).show();
            }
        });

        btnInviteFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the registration URL from the code currently on screen, so it matches
                // what the copy button places on the clipboard.
                String sub_link = "http://www.cityrides.example/client_registration.aspx?DL_CAT=INVITE&REF_CODE=" + txtCode.getText().toString();

                try {
                     // Encodes the whole URL so it can sit as one query value inside the outer
                     // link without its own "?", "&" and "=" splitting that link. For example,
                     // "…aspx?DL_CAT=INVITE&REF_CODE=AB12" becomes
                     // "…aspx%3FDL_CAT%3DINVITE%26REF_CODE%3DAB12", with ":" and "/" also turned
                     // into %3A and %2F. If encoding throws, sub_link keeps its unencoded value
                     // and the flow continues.
                     sub_link = URLEncoder.encode(sub_link, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Standard error-report block used throughout this class. It joins the method
                    // label, a detail string and the exception text, logs that to Firebase Crash,
                    // and reports the exception. It then writes the same three parts through
                    // ErrorLog and prints the stack trace.
                    String MethodName = className + "onCreatebtnInviteFriends";
                    String ErrorLine = " ";
                    String errorText = e.toString();
                    String errStr = MethodName + ErrorLine + errorText;
                    FirebaseCrash.log(errStr);
                    FirebaseCrash.report(e);
                    ErrorLog.errorLog(MethodName, ErrorLine, errorText);
                    e.printStackTrace();
                }

                // Long-form dynamic link: the encoded registration URL is the deep-link target,
                // and the apn parameter names the Android package that should open it.
                String link = "https://YOUR_DYNAMIC_LINK_DOMAIN.app.goo.gl/?link="+sub_link+"&apn=com.calvitro.client";

                // Shortening runs asynchronously. Passing the activity makes the listener
                // activity-scoped, so Firebase drops it when the activity stops and a late result
                // does not reach a stopped screen.
                FirebaseDynamicLinks.getInstance()
                        .createDynamicLink()
                        .setLongLink(Uri.parse(link))
                        .buildShortDynamicLink()
                        .addOnCompleteListener(GetFreeRides.this, new OnCompleteListener<ShortDynamicLink>() {
                            @Override
                            public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                                // A failed task shows a message, and no share sheet appears.
                                if (task.isSuccessful()) {
                                    // Short link created
                                    Uri shortLink = task.getResult().getShortLink();
                                    task.getResult().getPreviewLink();

                                    Intent intent = new Intent();
                                    // The shortened link, not the long one, is appended to the
                                    // share text.
                                    String msg = "Take a Free ride with City Rides:" + shortLink.toString();
                                    intent.setAction(Intent.ACTION_SEND);
                                    intent.putExtra(Intent.EXTRA_TEXT, msg);
                                    intent.setType("text/plain");
                                    // No chooser is wrapped around this send, so the system
                                    // decides how to present the apps that accept plain text.
                                    startActivity(intent);

                                } else {
                                    Toast.makeText(GetFreeRides.this, "Could not create the invite link. Please try again.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });


            }
        });

        mDrawerlayout = (DrawerLayout)findViewById(R.id.drawer1);
        // Links the toolbar's menu icon to the drawer; the two string resources are the
        // accessibility labels for opening and closing.
        mToggle = new ActionBarDrawerToggle(this, mDrawerlayout, toolbar, R.string.open, R.string.close);
        mDrawerlayout.addDrawerListener(mToggle);
        // Called after the listener is attached so the icon matches the drawer's current open or
        // closed state.
        mToggle.syncState();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        NavigationView view = (NavigationView)findViewById(R.id.nav_View2);
        // Every branch is a separate if, so at most one matches a given item id. Each branch has
        // its own catch, and the outer catch covers the contact-dialog branch, which has none of
        // its own.
        view.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                try {
                    if(id==R.id.nav_home){
                        try {
                            // Finishes this screen before starting Default, so Back from home does
                            // not return here.
                            GetFreeRides.this.finish();
                            Intent it = new Intent(GetFreeRides.this, Default.class);
                            startActivity(it);
                            mDrawerlayout.closeDrawers();
                            navItemIndex = 0;
                            CURRENT_TAG = TAG_HOME;
                        }catch(Exception e){
                            String MethodName = className + "setUpNavigationView";
                            String ErrorLine = " ";
                            String errorText = e.toString();
                            String errStr = MethodName + ErrorLine + errorText;
                            FirebaseCrash.log(errStr);
                            FirebaseCrash.report(e);
                            ErrorLog.errorLog(MethodName, ErrorLine, errorText);

                            e.printStackTrace();
                        }
                    }
                    if(id==R.id.nav_Free_Rides){
                        try{
                            // This screen is already showing, so the branch only closes the drawer
                            // and records the selection.
                            mDrawerlayout.closeDrawers();
                            navItemIndex = 1;
                            CURRENT_TAG = TAG_MOVIES;
                        }catch(Exception e){
                            String MethodName = className + "setUpNavigationView";
                            String ErrorLine = " ";
                            String errorText = e.toString();
                            String errStr = MethodName + ErrorLine + errorText;
                            FirebaseCrash.log(errStr);
                            FirebaseCrash.report(e);
                            ErrorLog.errorLog(MethodName, ErrorLine, errorText);

                            e.printStackTrace();
                        }
                    }
                    if(id==R.id.nav_myrides){
                        try {
                            // The index and tag are set after this try, so they change even when
                            // starting HistoryFragment fails. The settings branch sets them inside
                            // its try, so a failure there keeps the old values.
                            startActivity(new Intent(GetFreeRides.this, HistoryFragment.class));
                            mDrawerlayout.closeDrawers();
                        }catch(Exception e){
                            String MethodName = className + "setUpNavigationView";
                            String ErrorLine = " ";
                            String errorText = e.toString();
                            String errStr = MethodName + ErrorLine + errorText;
                            FirebaseCrash.log(errStr);
                            FirebaseCrash.report(e);
                            ErrorLog.errorLog(MethodName, ErrorLine, errorText);

                            e.printStackTrace();
                        }
                        navItemIndex = 2;
                        CURRENT_TAG = TAG_NOTIFICATIONS;
                    }
                    if(id==R.id.nav_settings){
                        try {
                            Intent it = new Intent(GetFreeRides.this, SettingsFragment.class);
                            startActivity(it);
                            mDrawerlayout.closeDrawers();
                            navItemIndex = 3;
                            CURRENT_TAG = TAG_SETTINGS;
                        }catch(Exception e){
                            String MethodName = className + "setUpNavigationView";
                            String ErrorLine = " ";
                            String errorText = e.toString();
                            String errStr = MethodName + ErrorLine + errorText;
                            FirebaseCrash.log(errStr);
                            FirebaseCrash.report(e);
                            ErrorLog.errorLog(MethodName, ErrorLine, errorText);

                            e.printStackTrace();
                        }
                    }
                    if(id==R.id.nav_privacy_policy){
                        try {
                            // Only closes the drawer and records the selection; no other screen is
                            // started.
                            mDrawerlayout.closeDrawers();
                        }catch(Exception e){
                            String MethodName = className + "setUpNavigationView";
                            String ErrorLine = " ";
                            String errorText = e.toString();
                            String errStr = MethodName + ErrorLine + errorText;
                            FirebaseCrash.log(errStr);
                            FirebaseCrash.report(e);
                            ErrorLog.errorLog(MethodName, ErrorLine, errorText);

                            e.printStackTrace();
                        }
                        navItemIndex = 5;
                        CURRENT_TAG = TAG_PRIVACYPOLICY;
                    }
                    if(id== R.id.nav_call_us) {
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(GetFreeRides.this);
                        // Inflated with a null parent because the AlertDialog supplies its own
                        // container once setView is called.
                        View mView = getLayoutInflater().inflate(R.layout.contactus_dialog, null);

                        ImageView imgCallUs = (ImageView) mView.findViewById(R.id.contactus_dialog_imgCallUs);
                        ImageView imgEmailUs = (ImageView) mView.findViewById(R.id.contactus_dialog_imgEmailUs);

                        imgCallUs.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dials the call-centre number held by MyApplication, then closes
                                // the dialog whether or not makingcall actually started a call.
                                makingcall(((MyApplication) GetFreeRides.this.getApplication()).getCall_Center_Number().toString());
                                dialog.dismiss();
                            }
                        });

                        imgEmailUs.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(Intent.ACTION_SEND);
                                i.setType("message/rfc822");
                                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@cityrides.example"});
                                // The client's name from MyApplication goes into the subject line.
                                i.putExtra(Intent.EXTRA_SUBJECT, "City Rides Support (" + ((MyApplication) GetFreeRides.this.getApplication()).getClient_Name() + ")");
                                try {
                                    // The chooser lets the user pick a mail app. With none
                                    // installed, the ActivityNotFoundException becomes a toast,
                                    // and the dialog is dismissed in both cases.
                                    startActivity(Intent.createChooser(i, "Send mail..."));
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(GetFreeRides.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                        });

                        mBuilder.setView(mView);
                        dialog = mBuilder.create();
                        // Clears the default window background so only the inflated layout's own
                        // drawing shows around the dialog content.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();

                        navItemIndex = 4;
                        CURRENT_TAG = TAG_CONTACTUS;
                        mDrawerlayout.closeDrawers();
                    }
                }catch(Exception e){
                    String MethodName = className + "setUpNavigationView";
                    String ErrorLine = " ";
                    String errorText = e.toString();
                    String errStr = MethodName + ErrorLine + errorText;
                    FirebaseCrash.log(errStr);
                    FirebaseCrash.report(e);
                    ErrorLog.errorLog(MethodName, ErrorLine, errorText);

                    e.printStackTrace();
                }
                // Returning true marks the tapped item as selected in the NavigationView, even
                // when the branch threw and was logged.
                return true;
            }
        });


        //INITIALIZE HEADER VARIABLES
        navHeader = view.getHeaderView(0);
        // The header is the first and only header view looked up; its child views must be found
        // before loadNavHeader writes to them.
        txtName = (TextView) navHeader.findViewById(R.id.name);
        txtWebsite = (TextView) navHeader.findViewById(R.id.website);
        imgProfile = (ImageView) navHeader.findViewById(R.id.img_profile);

        loadNavHeader();

        getSupportActionBar().setTitle("Get Free Rides");
    }
    @Override
    public void onBackPressed() {
        // Replaces the default Back behaviour without calling super. It closes this screen and
        // opens Default, so Back always leads to the home screen rather than to whatever came
        // before.
        GetFreeRides.this.finish();
        Intent it = new Intent(GetFreeRides.this, Default.class);
        startActivity(it);
    }
    /**
     * Fills the drawer header with the client's name and email from MyApplication. If either
     * getter fails, the error is reported and the header keeps its layout defaults.
     */
    private void loadNavHeader() {
        try {
            // name, website
            this.txtName.setText(((MyApplication) this.getApplication()).getClient_Name().toString());
            this.txtWebsite.setText(((MyApplication) this.getApplication()).getClient_Email().toString());
        }catch(Exception e){
            String MethodName = className + "loadNavHeader";
            String ErrorLine = " ";
            String errorText = e.toString();
            String errStr = MethodName + ErrorLine + errorText;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(MethodName, ErrorLine, errorText);

            e.printStackTrace();
        }
    }

    /**
     * Places a direct phone call to Number through ACTION_CALL, which requires the CALL_PHONE
     * permission at run time.
     */
    public void makingcall(String Number) {
        try
        {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // The "tel:" scheme makes the dialer treat the value as a number; for example,
            // "5550100" becomes tel:5550100.
            callIntent.setData(Uri.parse("tel:" + Number));
            Log.i("Inside Intent", "Now Make Call");
            Intent.createChooser(callIntent, "Call Done....");
            // The new-task flag lets the call activity start in its own task, separate from this
            // one.
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // only call when the CALL_PHONE permission is already granted
            if (ActivityCompat.checkSelfPermission(GetFreeRides.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // Without the permission, the method returns before startActivity and does not
                // request the permission, so nothing visible happens.
                return;
            }
            startActivity(callIntent);
        }
        catch (Exception e) {
            String MethodName = className + "|makingcall";
            // For this method the detail part of the report is the number being dialled, in place
            // of the blank string used elsewhere.
            String ErrorLine = Number.toString();
            String errorText = e.toString();
            String errStr = MethodName + ErrorLine + errorText;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);

            ErrorLog.errorLog(MethodName, ErrorLine, errorText);
            e.printStackTrace();
        }
    }

}
