// Stand-in for the Facebook SDK's Profile: the SDK is not used here. The signed-in user's id and
// name, set from the login screen's result (see LoginManager) and cleared by logOut; kept in
// memory. setCurrentProfile tells the tracking ProfileTrackers when it changes.
package com.facebook;

public final class Profile {
    private static Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old;
        synchronized (Profile.class) {
            old = current;
            current = profile;
        }
        if (old != profile) ProfileTracker.tell(old, profile);
    }
}
