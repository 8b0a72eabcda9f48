// Stand-in for OneSignal's OneSignal: the OneSignal SDK is not served and the push service is not
// rebuilt, so no notification arrives. Only the set-up chain the app runs at start: init() keeps
// the chosen settings and logs them.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public final class OneSignal {

    public enum OSInFocusDisplayOption {
        Notification
    }

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private OSInFocusDisplayOption inFocusDisplaying;
        private boolean unsubscribeWhenNotificationsAreDisabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            inFocusDisplaying = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            unsubscribeWhenNotificationsAreDisabled = unsubscribe;
            return this;
        }

        public void init() {
            Log.i("OneSignal", "init for " + context.getPackageName() + " (stand-in: no push service): inFocusDisplaying="
                    + inFocusDisplaying + ", unsubscribeWhenNotificationsAreDisabled="
                    + unsubscribeWhenNotificationsAreDisabled);
        }
    }
}
