// Stand-in for Firebase Crash Reporting's FirebaseCrash: Firebase is not served and its crash
// service is not rebuilt. Log lines and reports go to android.util.Log under the tag
// "FirebaseCrash" (log at INFO, reports at ERROR with the stack trace).
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {
    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "report: " + throwable, throwable);
    }
}
