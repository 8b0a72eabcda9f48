// Stand-in for Google Play services auth's GoogleSignInAccount: Google sign-in goes through the
// Google Play services app, which no device here has. The account the account picker returned
// (see Auth for the Intent extras it is read from).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public final class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;

    public GoogleSignInAccount(String id, String displayName, String email, Uri photoUrl) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /** Null when the picker returned no photo URL. */
    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
