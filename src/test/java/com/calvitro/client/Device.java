package com.calvitro.client;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of every run, shared by the start example and the tests. It plays the device
 * the app runs on: a SIM, the permissions the app asks for granted, a location fix, the
 * geocoder's places ({@link DeviceGeocoder}), and trust of the backend stand-in's certificate, as
 * a device trusts an installed one. It plays the system too: the activities and services the app
 * starts are recorded by Robolectric, and {@link #follow} and {@link #startService} create each
 * one from the intent the app sent. The backend stand-in is started once in this JVM; the app
 * reaches it only through the system properties set here.
 */
public final class Device {

    public static final double LAT = 31.5204;
    public static final double LON = 74.3587;
    public static final String NUMBER = "03001234567";

    private static Backend backend;

    private Device() {
    }

    /** The backend stand-in on free ports, started on first use; the JVM's settings point at it. */
    public static synchronized Backend backend() {
        if (backend == null) {
            try {
                backend = Backend.start(0, 0);
                String port = String.valueOf(backend.httpPort());
                System.setProperty("firebase.remoteconfig.url", "http://127.0.0.1:" + port + "/remote-config");
                for (String scheme : new String[] {"http", "https"}) {
                    System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                    System.setProperty(scheme + ".proxyPort", port);
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (FileInputStream in = new FileInputStream(Backend.keystoreFile())) {
                    keys.load(in, Backend.KEYSTORE_PASSWORD.toCharArray());
                }
                TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trust.init(keys);
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(null, trust.getTrustManagers(), null);
                HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
        }
        return backend;
    }

    /** Sets up the device for one run: SIM, permissions, location fix and known places. */
    public static Application setUp() {
        backend();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("356938035643809");
        shadowOf(phone).setSubscriberId("410010123456789");
        shadowOf(phone).setLine1Number(NUMBER);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DeviceGeocoder.places.clear();
        DeviceGeocoder.place("Liberty Market", "Lahore", 31.5102, 74.3441);
        DeviceGeocoder.place("Mall Road", "Lahore", 31.5546, 74.3287);
        DeviceGeocoder.place("Model Town Park", "Lahore", 31.4836, 74.3259);
        fix(LAT, LON);
        return app;
    }

    /** The device reports a GPS fix. */
    public static void fix(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        idle();
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the device's clock run on by the given time, running what falls due on the way. */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main thread until the value is there (not null and not false), for at most 30 s. */
    public static <T> T waitFor(String what, Supplier<T> value) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app started, once it has started one. */
    public static Intent nextActivity() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        return waitFor("an activity to start", () -> {
            Intent next = app.getNextStartedActivity();
            // the system's permission prompt (Signin asks on start; all are granted here) is no screen of the app
            return next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()) ? null : next;
        });
    }

    /** Waits for the app to start the given activity, and creates it from the app's intent. */
    public static <T extends Activity> T follow(Class<T> screen) {
        Intent intent = nextActivity();
        if (!screen.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", the app started " + intent);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        show(activity);
        return activity;
    }

    /** Creates the next service the app started, from the app's intent, and starts it. */
    public static Service startService() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent = waitFor("a service to start", app::getNextStartedService);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Launches the app as a person's tap on its icon does and plays the system up to the sign-in
     * screen: the splash screen, the two services it starts, then Signin.
     */
    public static Signin start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("com.calvitro.client", SplashScreen.class.getName()));
    }

    /** Opens the splash screen on the intent the system resolved to it, and plays the system up to Signin. */
    public static Signin start(Intent opening) {
        show(Robolectric.buildActivity(SplashScreen.class, opening).setup().get());
        Intent signin = nextActivity();
        System.out.println("service started: " + startService().getClass().getSimpleName());
        System.out.println("service started: " + startService().getClass().getSimpleName());
        Signin screen = Robolectric.buildActivity(Signin.class, signin).setup().get();
        show(screen);
        return screen;
    }

    /** Signs up the number on the backend (as the seed of a run) with password "secret". */
    public static String account(String mobile) {
        return backend().account("Test Rider", mobile + "@mail.example", mobile, "secret");
    }

    /** Starts the app, signs in with the number and password "secret" and opens the home screen. */
    public static Default signIn(String mobile) {
        Signin signin = start();
        ((TextView) signin.findViewById(R.id.activity_signin_txt_number)).setText(mobile);
        ((TextView) signin.findViewById(R.id.activity_signin_txt_password)).setText("secret");
        signin.findViewById(R.id.activity_signin_btn_signin).performClick();
        return follow(Default.class);
    }

    /** Prints the screen reached: its activity and the texts it shows. */
    public static void show(Activity screen) {
        idle();
        System.out.println("screen " + screen.getClass().getSimpleName() + ": " + texts(screen));
    }

    /** The text the view with the id shows, on the screen. */
    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The text the view with the id shows, inside the view given. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the visible button showing the label, as a person does. */
    public static void click(Activity screen, String label) {
        View button = find(screen.getWindow().getDecorView(), label);
        if (button == null) {
            throw new AssertionError("no button " + label + " on " + texts(screen));
        }
        button.performClick();
        idle();
    }

    private static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a person sees on the activity's screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
