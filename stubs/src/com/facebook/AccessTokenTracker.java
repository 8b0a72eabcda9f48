// Stand-in for the Facebook SDK's AccessTokenTracker: the SDK is not used here. After
// startTracking, onCurrentAccessTokenChanged is called whenever AccessToken.setCurrentAccessToken
// changes the current token (login, logOut), on the thread that changed it. A tracker is held
// weakly, so one that its owner dropped stops being told.
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class AccessTokenTracker {
    private static final Set<AccessTokenTracker> TRACKING =
            Collections.newSetFromMap(new WeakHashMap<AccessTokenTracker, Boolean>());

    public AccessTokenTracker() {
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        synchronized (TRACKING) {
            TRACKING.add(this);
        }
    }

    public void stopTracking() {
        synchronized (TRACKING) {
            TRACKING.remove(this);
        }
    }

    static void tell(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        List<AccessTokenTracker> trackers;
        synchronized (TRACKING) {
            trackers = new ArrayList<AccessTokenTracker>(TRACKING);
        }
        for (AccessTokenTracker tracker : trackers) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
