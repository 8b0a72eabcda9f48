// Stand-in for the Facebook SDK's FacebookSdk: the SDK is not used here and the Facebook sign-in
// service is not rebuilt. Nothing needs setting up: sign-in goes through a login screen started
// for a result (see LoginManager); sdkInitialize only notes that the app did it.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
        if (applicationContext == null) throw new NullPointerException("applicationContext");
        if (!initialized) Log.d("FacebookSdk", "initialized (stand-in: sign-in through the login screen)");
        initialized = true;
    }
}
