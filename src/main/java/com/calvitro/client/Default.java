/*
 * The main screen after sign-in: a navigation drawer whose header shows the client's name, email
 * and profile picture from the application object, next to a content frame whose fragment is
 * picked by the static navItemIndex and CURRENT_TAG pair. Drawer clicks set that pair.
 * loadHomeFragment then checks the matching menu item, sets the toolbar title from the title
 * array, and posts a fragment replacement unless a fragment with that tag is already attached.
 * Some items open another activity or a contact dialog instead. Most failures are caught where
 * they happen and reported to FirebaseCrash and ErrorLog under a module string prefixed with
 * className. A Google sign-in client built in onCreate is used by sign-out, which also clears the
 * stored login preferences.
 */
package com.calvitro.client;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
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

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The three fragment listener interfaces share one callback, onFragmentInteraction, which this
 * activity leaves empty. The connection-failure listener is the one passed to enableAutoManage in
 * onCreate.
 */
public class Default extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener,
        SettingsFragment.OnFragmentInteractionListener, HomeFragment.OnFragmentInteractionListener, PhotosFragment.OnFragmentInteractionListener {

    private static final String urlNavHeaderBg = "http://api.androidhive.info/images/nav-menu-header-bg.jpg";
    private static final String urlProfileImg = "https://lh3.googleusercontent.com/eCtE_G34M9ygdkmOpYvCag1vBARCmZwnVS6rS5t4JLzJ6QgQSBquM0nuTsCpLhYbKljoyS-txg";
    private static final String TAG_HOME = "home";
    private static final String TAG_SETTINGS = "settings";
    /**
     * Static, so it is shared by every instance and survives activity recreation. It is the index
     * into activityTitles, the menu position checked by selectNavMenu, the switch key in
     * getHomeFragment and the test in onCreateOptionsMenu. The values set here are 0 home, 1 free
     * ride, 2 my rides, 3 settings, 4 contact us and 5 privacy policy.
     */
    public static int navItemIndex = 0;
    private static final String TAG_MY_RIDES = "myrides";
    private static final String TAG_GET_FREE_RIDE = "getfreeride";
    private static final String TAG_CONTACTUS = "contact us";
    private static final String TAG_PRIVACYPOLICY= "privacy policy";
    /**
     * The tag given to the fragment placed in R.id.frame. loadHomeFragment looks it up to skip a
     * replacement when that fragment is already attached.
     */
    public static String CURRENT_TAG = TAG_HOME;
    private Toolbar toolbar;
    private FloatingActionButton fab;
    private ImageView imgNavHeaderBg, imgProfile;
    private TextView txtName, txtWebsite;
    private DrawerLayout drawer;
    /**
     * Created on the main thread in onCreate, so runnables posted to it run later on that same
     * thread.
     */
    private Handler mHandler;
    private GoogleApiClient googleApiClient;
    private View navHeader;
    /**
     * Indexed by navItemIndex. If the array is too short for an index, setToolbarTitle catches the
     * out-of-bounds error, reports it and leaves the old title.
     */
    private String[] activityTitles;
    private NavigationView navigationView;
    /**
     * Prefix of every module string passed to FirebaseCrash and ErrorLog, e.g. "Default|onCreate".
     */
    String className = "Default";
    /**
     * Holds the contact-us dialog so its click listeners can dismiss it. It is assigned before
     * show(), so it is set by the time either image can be tapped.
     */
    AlertDialog dialog = null;
    private boolean shouldLoadHomeFragOnBackPress = true;

    /**
     * Wires up the toolbar, the drawer and the header views first, because loadNavHeader and
     * setUpNavigationView use those fields. It loads the home fragment only on a fresh start and
     * builds the Google API client last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mHandler = new Handler();

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        // The header is a separate view in the NavigationView, so the name, email and profile
        // image are found in it rather than in the activity layout.
        navHeader = navigationView.getHeaderView(0);
        txtName = (TextView) navHeader.findViewById(R.id.name);
        txtWebsite = (TextView) navHeader.findViewById(R.id.website);
        imgProfile = (ImageView) navHeader.findViewById(R.id.img_profile);

        // load toolbar titles from string resources
        activityTitles = getResources().getStringArray(R.array.nav_item_activity_titles);

        // loadNavHeader catches its own errors, so setUpNavigationView still runs if the header
        // fails. This catch only sees errors thrown outside their inner try blocks.
        try {
            // load nav menu header data
            loadNavHeader();

            // initializing navigation menu
            setUpNavigationView();
        }
        catch (Exception e) {
            String errorText = e.toString();
            String module = className + "|onCreate"; String params = " ";
            String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();
        }

        // On recreation the fragment manager restores the fragment that was in the frame, so
        // replacing it here would discard that restored state.
        if (savedInstanceState == null) {
            try {
                navItemIndex = 0;
                CURRENT_TAG = TAG_HOME;
                loadHomeFragment();
            }
            catch (Exception e) {
                String errorText = e.toString();
                String module = className + "|onCreate"; String params = " ";
                String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
                e.printStackTrace();
            }
        }

        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
        // sends unresolved connection failures to onConnectionFailed. signOut in onSignout_Click
        // relies on this client.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /***
     * Load navigation menu header information:
     * profile image, name and e-mail
     */
    private void loadNavHeader() {
        // The picture loads asynchronously, so the name and email are usually shown before the
        // image. If getClient_Name() returns null, toString() throws and the email is never set,
        // because both lines share this try.
        try {
            // Loading profile image
            new LoadImage().execute();
            txtName.setText(((MyApplication)this.getApplication()).getClient_Name().toString());
            txtWebsite.setText(((MyApplication)this.getApplication()).getClient_Email().toString());
        }
        catch (Exception e) {
            String errorText = e.toString();
            String module = className + "loadNavHeader"; String params = " ";
            String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();
        }
    }

    /***
     * Shows the fragment that user
     * selected from navigation menu
     */
    private void loadHomeFragment() {
        // Checking the menu item and setting the title come first and are independent of the
        // fragment swap below. Each of these methods also catches its own errors.
        try {
            // selecting appropriate nav menu item
            selectNavMenu();

            // set toolbar title
            setToolbarTitle();

        } catch (Exception e) {
            String errorText = e.toString();
            String module = className + "loadHomeFragment"; String params = " ";
            String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();
        }
        try {
            // If the fragment for CURRENT_TAG is already attached, for example Home tapped while
            // home is shown, it only closes the drawer. The early return also skips
            // invalidateOptionsMenu, so the toolbar menu is not rebuilt on this path.
            if (getSupportFragmentManager().findFragmentByTag(CURRENT_TAG) != null) {
                drawer.closeDrawers();
                toggleFab();
                return;
            }
        }
        catch (Exception e) {
            String errorText = e.toString();
            String module = className + "loadHomeFragment"; String params = " ";
            String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();
        }
        // The transaction is wrapped in a runnable and posted to mHandler, so it runs on a later
        // pass of the main loop, after the drawer click handler has returned and the close
        // animation has started.
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // update the main content by replacing fragments
                    Fragment fragment = getHomeFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    // replace removes whatever is in R.id.frame and adds the new fragment under
                    // CURRENT_TAG, which is what the lookup above finds next time.
                    fragmentTransaction.replace(R.id.frame, fragment, CURRENT_TAG);
                    // The runnable may run after the activity has saved its state.
                    // commitAllowingStateLoss lets the commit go ahead in that case instead of
                    // throwing IllegalStateException, at the cost of the change being lost on
                    // restore.
                    fragmentTransaction.commitAllowingStateLoss();
                } catch (Exception e) {
                    String errorText = e.toString();
                    String module = className + "loadHomeFragment|mPendingRunnable|run"; String params = " ";
                    String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
                    e.printStackTrace();
                }
            }
        };

        // If mPendingRunnable is not null, then add to the message queue
        if (mPendingRunnable != null) {
            try {
                mHandler.post(mPendingRunnable);
            } catch (Exception e) {
                String errorText = e.toString();
                String module = className + "loadHomeFragment"; String params = " ";
                String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
                e.printStackTrace();
            }
        }

        // invalidateOptionsMenu makes onCreateOptionsMenu run again, so the action bar items
        // follow the new navItemIndex.
        try {
            //Closing drawer on item click
            toggleFab();
            drawer.closeDrawers();

            // refresh toolbar menu
            invalidateOptionsMenu();
        } catch (Exception e) {
            String errorText = e.toString();
            String module = className + "loadHomeFragment"; String params = " ";
            String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();
        }
    }

    /**
     * Maps navItemIndex to a new fragment: 0 gives HomeFragment, 3 and 4 give SettingsFragment,
     * and any other index gives HomeFragment. For example, Settings sets index 3, so a
     * SettingsFragment is added under the tag "settings".
     */
    private Fragment getHomeFragment() {
        switch (navItemIndex) {
            case 0:
                // home
                try {
                    return new HomeFragment();
                }
                catch (Exception e) {
                    String errorText = e.toString();
                    String module = className + "getHomeFragment"; String params = " ";
                    String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
                    e.printStackTrace();
                }
            case 3:
                // settings
                return new SettingsFragment();
            case 4:
                // contact us
                return new SettingsFragment();
            default:
                return new HomeFragment();
        }
    }

    /**
     * The support action bar is the toolbar set in onCreate. For example, index 3 shows
     * activityTitles[3].
     */
    private void setToolbarTitle() {
        try {
            getSupportActionBar().setTitle(activityTitles[navItemIndex]);
        }
        catch (Exception e) {
            String errorText = e.toString();
            String module = className + "setToolbarTitle"; String params = " ";
            String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();
        }
    }

    /**
     * getItem takes a position, not an item id, so index 3 checks the fourth top-level item in the
     * drawer menu, whatever its id is.
     */
    private void selectNavMenu() {
        try {
            navigationView.getMenu().getItem(navItemIndex).setChecked(true);
        }
        catch (Exception e) {
            String errorText = e.toString();
            String module = className + "selectNavMenu"; String params = " ";
            String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();
        }
    }

    /**
     * Installs the drawer's item listener and the hamburger toggle. Only Home, Settings and
     * unknown ids break out of the switch and reach loadHomeFragment. Every other case returns
     * true from inside the switch, without swapping any fragment.
     */
    private void setUpNavigationView() {
        //Setting Navigation View Item Selected Listener to handle the item click of the navigation menu
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                //Check to see which item was being clicked and perform appropriate action
                switch (menuItem.getItemId()) {
                    // Only the index and tag change here. The actual fragment load happens after
                    // the switch.
                    case R.id.nav_home:
                        try {
                            navItemIndex = 0;
                            CURRENT_TAG = TAG_HOME;
                        }
                        catch (Exception e) {
                            String errorText = e.toString();
                            String module = className + "setUpNavigationView"; String params = " ";
                            String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
                            e.printStackTrace();
                        }
                        break;
                    // The index and tag are set after the try, so they change even if starting the
                    // activity fails.
                    case R.id.nav_myrides:
                        try {
                            startActivity(new Intent(Default.this, HistoryFragment.class));
                            drawer.closeDrawers();
                        }
                        catch (Exception e) {
                            String errorText = e.toString();
                            String module = className + "setUpNavigationView"; String params = " ";
                            String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
                            e.printStackTrace();
                        }
                        navItemIndex = 2;
                        CURRENT_TAG = TAG_MY_RIDES;
                        return true;
                    // Unlike My Rides, the index and tag change only if startActivity succeeds,
                    // because they sit inside the try.
                    case R.id.nav_Free_Rides:
                        try {
                            startActivity(new Intent(Default.this, GetFreeRides.class));
                            drawer.closeDrawers();
                            navItemIndex = 1;
                            CURRENT_TAG = TAG_GET_FREE_RIDE;
                        }
                        catch (Exception e) {
                            String errorText = e.toString();
                            String module = className + "setUpNavigationView"; String params = " ";
                            String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
                            e.printStackTrace();
                        }
                        return true;
                    // A new dialog is inflated on each tap, and the field dialog is overwritten.
                    // The listeners read the field when tapped, so they always dismiss the dialog
                    // currently shown.
                    case R.id.nav_call_us:
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(Default.this);
                        View mView = getLayoutInflater().inflate(R.layout.contactus_dialog, null);
                        ImageView imgCallUs = (ImageView) mView.findViewById(R.id.contactus_dialog_imgCallUs);
                        ImageView imgEmailUs = (ImageView) mView.findViewById(R.id.contactus_dialog_imgEmailUs);
                        imgCallUs.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The number comes from the application object. makingcall dials
                                // only if the CALL_PHONE permission is already granted.
                                makingcall(((MyApplication)Default.this.getApplication()).getCall_Center_Number().toString());
                                dialog.dismiss();
                            }
                        });
                        imgEmailUs.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The message/rfc822 type narrows the chooser to apps that handle
                                // email. The subject carries the client name, so a client named
                                // Ann gets "Ride Service Support (Ann)".
                                Intent i = new Intent(Intent.ACTION_SEND);
                                i.setType("message/rfc822");
                                i.putExtra(Intent.EXTRA_EMAIL , new String[]{"support@rideservice.example"});
                                i.putExtra(Intent.EXTRA_SUBJECT, "Ride Service Support ("+((MyApplication)Default.this.getApplication()).getClient_Name() + ")");
                                try {
                                    startActivity(Intent.createChooser(i, "Send mail..."));
                                } catch (ActivityNotFoundException ex) {
                                    String errorText = ex.toString();
                                    String module = className + "imgEmailUs"; String params = " ";
                                    String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(ex); ErrorLog.errorLog(module, params, errorText);
                                    // With no app to receive the intent, the error is reported and
                                    // a toast is shown. The dialog is dismissed on both paths.
                                    Toast.makeText(Default.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                        });
                        mBuilder.setView(mView);
                        dialog = mBuilder.create();
                        // A transparent window background lets the inflated layout's own shape and
                        // background show without the default dialog frame.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                        // The index and tag change, but no fragment is loaded. Because
                        // navItemIndex is now 4, the next onCreateOptionsMenu run inflates no
                        // items.
                        navItemIndex = 4;
                        CURRENT_TAG = TAG_CONTACTUS;
                        drawer.closeDrawers();
                        return true;
                    // Only closes the drawer and records index 5. Nothing is opened for this item.
                    case R.id.nav_privacy_policy:
                        try {
                            drawer.closeDrawers();
                        }
                        catch (Exception e) {
                            String errorText = e.toString();
                            String module = className +  "setUpNavigationView"; String params = " ";
                            String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
                            e.printStackTrace();
                        }
                        navItemIndex = 5;
                        CURRENT_TAG = TAG_PRIVACYPOLICY;
                        return true;
                    case R.id.nav_settings:
                        try {
                            navItemIndex = 3;
                            CURRENT_TAG = TAG_SETTINGS;
                        }
                        catch (Exception e) {
                            String errorText = e.toString();
                            String module = className + "setUpNavigationView"; String params = " ";
                            String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
                            e.printStackTrace();
                        }
                        break;
                    // An unknown item resets only the index to 0. CURRENT_TAG keeps its old value,
                    // so loadHomeFragment may find that fragment attached and return early.
                    default:
                        navItemIndex = 0;
                }

                //Toggling the checked state of the item
                try {
                    // The toggle runs before loadHomeFragment, and selectNavMenu inside it then
                    // checks the item at navItemIndex. Tapping an already checked Home item
                    // unchecks it here, then selectNavMenu checks position 0 again.
                    if (menuItem.isChecked()) {
                        menuItem.setChecked(false);
                    } else {
                        menuItem.setChecked(true);
                    }
                }
                catch (Exception e) {
                    String errorText = e.toString();
                    String module = className + "setUpNavigationView|switch"; String params = " ";
                    String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
                    e.printStackTrace();
                }

                try {
                    loadHomeFragment();
                }
                catch (Exception e) {
                    String errorText = e.toString();
                    String module = className + "setUpNavigationView|switch"; String params = " ";
                    String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
                    e.printStackTrace();
                }

                return true;
            }
        });


        // Links the toolbar's hamburger icon to the drawer. Both overrides only call super inside
        // a try.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerClosed(View drawerView) {
                try {
                    // Code here will be triggered once the drawer closes as we don't want anything to happen so we leave this blank
                    super.onDrawerClosed(drawerView);
                }
                catch (Exception e) {
                    String errorText = e.toString();
                    String module = className + "onDrawerClosed"; String params = drawerView.toString();
                    String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
                    e.printStackTrace();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                try {
                    // Code here will be triggered once the drawer open as we don't want anything to happen so we leave this blank
                    super.onDrawerOpened(drawerView);
                }
                catch (Exception e) {
                    String errorText = e.toString();
                    String module = className + "onDrawerOpened"; String params = drawerView.toString();
                    String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
                    e.printStackTrace();
                }
            }
        };

        //Setting the actionbarToggle to drawer layout
        try {
            // syncState sets the icon to match whether the drawer is currently open or closed.
            // Without it the toggle icon is not shown.
            drawer.setDrawerListener(actionBarDrawerToggle);

            //calling sync state is necessary or else your hamburger icon wont show up
            actionBarDrawerToggle.syncState();
        }
        catch (Exception e) {
            String errorText = e.toString();
            String module = className + "setUpNavigationView"; String params = " ";
            String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();
        }
    }

    /**
     * Builds an ACTION_CALL intent with a "tel:" URI, e.g. "555" becomes "tel:555". It starts the
     * call only when CALL_PHONE is already granted, and otherwise returns without asking for the
     * permission or telling the user.
     */
    public void makingcall(String Number) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + Number));
            Log.i("Inside Intent", "Now Make Call");
            Intent.
                    createChooser(callIntent, "Call Done....");

            // NEW_TASK lets the dialer start in its own task from this call site.
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(callIntent);
            }
        } catch (Exception e) {
            String errorText = e.toString();
            String module = className + "|makingcall"; String params = Number.toString();
            String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();
        }

    }

    /**
     * Replaces the default back behaviour entirely, because super is never called. Back never pops
     * fragments or finishes the activity; it only shows an exit confirmation.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to exit?").setTitle("Exit");
        builder.create();
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // Yes brings up the launcher home screen, then kills this app's own process,
                    // so the whole app exits instead of just moving to the background.
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                    homeIntent.addCategory(Intent.CATEGORY_HOME);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(homeIntent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                catch (Exception e) {
                    String errorText = e.toString();
                    String module = className + "setUpNavigationView|setPositiveButton"; String params = " ";
                    // These handlers report only to ErrorLog, not to FirebaseCrash.
                    ErrorLog.errorLog(module, params, errorText);
                    e.printStackTrace();
                }
            }
        });
        // No closes the confirmation and leaves the current screen as it was.
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // User cancelled the dialog
                    dialog.cancel();
                    dialog.dismiss();
                }
                catch (Exception e) {
                    String errorText = e.toString();
                    String module = className + "setUpNavigationView|setNegativeButton"; String params = " ";
                    ErrorLog.errorLog(module, params, errorText);
                    e.printStackTrace();
                }
            }
        });
        try {
            // The dialog is built and shown only after both buttons have been set on the builder.
            builder.create().show();
        }
        catch (Exception e) {
            String errorText = e.toString();
            String module = className + "setUpNavigationView|switch"; String params = " ";
            ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();
        }
    }

    private void toggleFab() {
    }


    /**
     * Inflate the menu; this adds items to the action bar if it is present.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        try {
            // show menu only when home fragment is selected
            if (navItemIndex == 0) {
                // Runs again after each invalidateOptionsMenu. Index 0 gets the main menu, which
                // holds logout. Any index other than 0 or 3 leaves the menu empty, though true is
                // still returned.
                getMenuInflater().inflate(R.menu.main, menu);
            }
        }
        catch (Exception e) {
            String errorText = e.toString();
            String module = className + "|onCreateOptionsMenu"; String params = menu.toString();
            String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();
        }
        try {
            // when settings is selected, load the notifications menu
            if (navItemIndex == 3) {
                // Index 3 (Settings) gets the notification actions handled in
                // onOptionsItemSelected.
                getMenuInflater().inflate(R.menu.notifications, menu);
            }
        }
        catch (Exception e) {
            String errorText = e.toString();
            String module = className + "|onCreateOptionsMenu"; String params = menu.toString();
            String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Handle action bar item clicks here. The action bar will
     * automatically handle clicks on the Home/Up button, so long
     * as you specify a parent activity in AndroidManifest.xml.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // noinspection SimplifiableIfStatement
        int id = item.getItemId();

        // Logout consumes the click with a toast only. The actual sign-out is in onSignout_Click.
        if (id == R.id.action_logout) {
            try {
                Toast.makeText(getApplicationContext(), "Logout user!", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                String errorText = e.toString();
                String module = className + "|onOptionsItemSelected"; String params = String.valueOf(id);
                String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
                e.printStackTrace();
            }
            return true;
        }

        // selected 'Mark all as Read'
        if (id == R.id.action_mark_all_read) {
            try {
                Toast.makeText(getApplicationContext(), "All notifications marked as read!", Toast.LENGTH_LONG).show();
            }
            catch (Exception e) {
                String errorText = e.toString();
                String module = className + "|onOptionsItemSelected"; String params = String.valueOf(id);
                String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
                e.printStackTrace();
            }
        }

        // selected 'Clear All'
        if (id == R.id.action_clear_notifications) {
            try {
                Toast.makeText(getApplicationContext(), "Clear all notifications!", Toast.LENGTH_LONG).show();
            }
            catch (Exception e) {
                String errorText = e.toString();
                String module = className + "|onOptionsItemSelected"; String params = String.valueOf(id);
                String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
                e.printStackTrace();
            }
        }

        // The two notification actions only show a toast and then fall through to super, like any
        // id not matched here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Signs out of Facebook login and Google, clears the stored login preferences, then opens
     * Signin. The Google result callback is empty, so the remaining steps run at once without
     * waiting for it.
     */
    public void onSignout_Click(View v) {
        try {
            LoginManager.getInstance().logOut();


            //signing out of Google sign in
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {

                        }
                    });


            SharedPreferences sharedPref = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // clear removes every key in loginPrefs. commit writes synchronously, so the
            // preferences are empty before Signin starts reading them.
            editor.clear();
            editor.commit();
            Intent intent = new Intent(getApplicationContext(), Signin.class);
            startActivity(intent);
            // finish removes this activity, so pressing back in Signin does not return to the
            // signed-in screen.
            finish();
        } catch (Exception e) {
            String errorText = e.toString();
            String module = className + "|onSignout_Click"; String params = " ";
            String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();
        }
    }

    //GoogleApiClient.OnConnectionFailedListener event
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Downloads the profile picture off the main thread in doInBackground, then shows it in the
     * drawer header in onPostExecute, which runs on the main thread.
     */
    private class LoadImage extends AsyncTask<Void, Void, Bitmap>
    {
        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            try {
                // The URL string comes from the application object. A malformed or null string
                // throws MalformedURLException, which is an IOException, so it is caught here and
                // null is returned.
                URL url = new URL(((MyApplication)Default.this.getApplication()).getprofile_Picture());
                InputStream in = url.openConnection().getInputStream();
                // decodeStream returns null if the bytes are not an image. The stream is closed
                // only when nothing before it has thrown.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
            catch (IOException e) {
                String errorText = e.toString();
                String module = className + "|LoadImage|doInBackground"; String params1 = params.toString();
                String errStr = module + params1 + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params1, errorText);
                e.printStackTrace();
            }
            // The result is null on any caught failure, and onPostExecute still receives it.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            try {
                // The current screen size in pixels is read from the display metrics.
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);

                int width = dm.widthPixels;
                int height = dm.heightPixels;
                // The image view's minimum size is set to the full screen size, e.g. 1080 by 1920
                // on such a display, before the bitmap is assigned. A null bitmap leaves the view
                // with no image.
                imgProfile.setMinimumWidth(width);
                imgProfile.setMinimumHeight(height);
                imgProfile.setImageBitmap(bitmap);
            }
            catch (Exception e) {
                String errorText = e.toString();
                String module = className + "|LoadImage|onPostExecute"; String params = bitmap.toString();
                String errStr = module + params + errorText; FirebaseCrash.log(errStr); FirebaseCrash.report(e); ErrorLog.errorLog(module, params, errorText);
                e.printStackTrace();
            }
        }
    }
}
