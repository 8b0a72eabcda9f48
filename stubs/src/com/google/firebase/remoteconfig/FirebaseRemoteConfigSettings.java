// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings: Firebase is not served. Holds
// the developer-mode flag the app sets; the stand-in FirebaseRemoteConfig has no fetch throttling
// for it to lift.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {
    private final boolean developerModeEnabled;

    private FirebaseRemoteConfigSettings(boolean developerModeEnabled) {
        this.developerModeEnabled = developerModeEnabled;
    }

    public static final class Builder {
        private boolean developerModeEnabled;

        public Builder() {
        }

        public Builder setDeveloperModeEnabled(boolean enabled) {
            developerModeEnabled = enabled;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(developerModeEnabled);
        }
    }
}
