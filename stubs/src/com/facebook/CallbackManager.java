// Stand-in for the Facebook SDK's CallbackManager: the SDK is not used here. The app hands it the
// results of the screens it started; it passes each to what was registered for that request code
// (the Facebook login: see LoginManager). onActivityResult is true when something took the result.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
