// Stand-in for Firebase Instance ID's FirebaseInstanceId: Firebase is not served and its instance-id
// service is not rebuilt. getToken() gives one random token per install: made on first use and
// kept in the Application's SharedPreferences "com.google.firebase.iid" (key "token"), so it is
// the same until the app's data is cleared. The Application is found with
// android.app.ActivityThread.currentApplication(), by reflection: the app hands no context.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public final class FirebaseInstanceId {
    private static final String PREFERENCES = "com.google.firebase.iid";
    private static final String TOKEN_KEY = "token";

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        SharedPreferences preferences = application().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(TOKEN_KEY, null);
        if (token == null) {
            byte[] random = new byte[96];
            new SecureRandom().nextBytes(random);
            token = Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            preferences.edit().putString(TOKEN_KEY, token).commit();
        }
        return token;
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
