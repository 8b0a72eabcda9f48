// Stand-in for the Facebook SDK's ProfileTracker: the SDK is not used here. After startTracking,
// onCurrentProfileChanged is called whenever Profile.setCurrentProfile changes the current profile
// (login, logOut), on the thread that changed it. A tracker is held weakly, so one that its owner
// dropped stops being told.
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class ProfileTracker {
    private static final Set<ProfileTracker> TRACKING =
            Collections.newSetFromMap(new WeakHashMap<ProfileTracker, Boolean>());

    public ProfileTracker() {
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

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

    static void tell(Profile oldProfile, Profile currentProfile) {
        List<ProfileTracker> trackers;
        synchronized (TRACKING) {
            trackers = new ArrayList<ProfileTracker>(TRACKING);
        }
        for (ProfileTracker tracker : trackers) {
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }
}
