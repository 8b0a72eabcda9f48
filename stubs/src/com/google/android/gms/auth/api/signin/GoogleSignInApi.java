// Stand-in for Google Play services auth's GoogleSignInApi: Google sign-in goes through the Google
// Play services app, which no device here has. Reached as Auth.GoogleSignInApi; Auth says how the
// account picker's Intent is made and read.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {
    /** An Intent for the account picker, to start for a result. */
    Intent getSignInIntent(GoogleApiClient client);

    /** The account in the Intent the picker returned (null or no account: not a success). */
    GoogleSignInResult getSignInResultFromIntent(Intent data);

    PendingResult<Status> signOut(GoogleApiClient client);
}
