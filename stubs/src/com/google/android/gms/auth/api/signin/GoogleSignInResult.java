// Stand-in for Google Play services auth's GoogleSignInResult: Google sign-in goes through the
// Google Play services app, which no device here has. The outcome read from the account picker's
// returned Intent: a success with its account, or no account.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInResult {
    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    /** Null when not a success. */
    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
