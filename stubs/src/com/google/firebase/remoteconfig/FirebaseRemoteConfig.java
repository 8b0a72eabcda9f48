// Stand-in for Firebase Remote Config's FirebaseRemoteConfig: Firebase is not served and its
// config service is not rebuilt; the parameters come from a plain URL instead.
//
//  - getInstance: one instance per process.
//  - setDefaults(xmlResId): reads <defaultsMap><entry><key>K</key><value>V</value></entry>...
//    from the XML resource, through the Application's resources (the Application is found with
//    android.app.ActivityThread.currentApplication(), by reflection: the app hands no context);
//    the read values replace the defaults. An unreadable resource is logged and changes nothing.
//  - fetch(cacheExpirationSeconds): GETs the URL in system property "firebase.remoteconfig.url" on
//    a background thread; the reply is a JSON object whose members are the parameters, each value
//    taken as its string form ({"End_URL_Client":"http://...", ...}). The task fails with a
//    FirebaseException, as on a lost network, when the property is unset, the URL is unreachable,
//    the reply is not HTTP 200 or not a JSON object. Every fetch asks the URL (no cache).
//  - activateFetched: the last fetched values become the active ones (true), or nothing changes
//    (false) when no fetch has succeeded since the last activation.
//  - getString: the active value, else the default, else "".
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    /** System property naming the URL that fetch() reads the parameters from. */
    private static final String URL_PROPERTY = "firebase.remoteconfig.url";
    private static final int TIMEOUT_MS = 15000;

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> defaults = new HashMap<String, String>();
    private Map<String, String> active = new HashMap<String, String>();
    private Map<String, String> fetched;
    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public void setDefaults(int resourceId) {
        Map<String, String> read = new HashMap<String, String>();
        XmlResourceParser parser = null;
        try {
            parser = application().getResources().getXml(resourceId);
            String key = null;
            String value = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if ("entry".equals(parser.getName())) {
                        key = null;
                        value = null;
                    } else if ("key".equals(parser.getName())) {
                        key = parser.nextText();
                    } else if ("value".equals(parser.getName())) {
                        value = parser.nextText();
                    }
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName()) && key != null) {
                    read.put(key, value == null ? "" : value);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read the defaults resource 0x" + Integer.toHexString(resourceId), e);
            return;
        } finally {
            if (parser != null) parser.close();
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(read);
        }
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<Void>();
        final String url = System.getProperty(URL_PROPERTY);
        if (url == null || url.isEmpty()) {
            source.setException(new FirebaseException("fetch failed: no network (" + URL_PROPERTY + " is not set)"));
            return source.getTask();
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> values = get(url);
                    synchronized (FirebaseRemoteConfig.this) {
                        fetched = values;
                    }
                    source.setResult(null);
                } catch (Exception e) {
                    Log.w(TAG, "fetch from " + url + " failed", e);
                    source.setException(new FirebaseException("fetch failed: " + e, e));
                }
            }
        });
        return source.getTask();
    }

    public synchronized boolean activateFetched() {
        if (fetched == null) return false;
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        if (active.containsKey(key)) return active.get(key);
        if (defaults.containsKey(key)) return defaults.get(key);
        return "";
    }

    private static Map<String, String> get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new java.io.IOException("HTTP " + code + " from " + url);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) body.write(buffer, 0, n);
            in.close();
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            Map<String, String> values = new HashMap<String, String>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.isNull(key) ? "" : String.valueOf(json.get(key)));
            }
            return values;
        } finally {
            connection.disconnect();
        }
    }

    private static Context application() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app == null) throw new IllegalStateException("no Application yet");
            return (Context) app;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot find the Application", e);
        }
    }
}
