// Stand-in for Google Play services auth's Auth: Google sign-in goes through the Google Play
// services app, which no device here has, and the Google account service is not rebuilt.
// GoogleSignInApi instead hands over to an account picker screen and reads the account back:
//
//  - getSignInIntent: new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN"), started by the app
//    for a result. No activity of the app answers it; the device's account picker (a test) returns
//    the chosen account.
//  - getSignInResultFromIntent: reads the account from the returned Intent's string extras
//      "id"            account id (required: without it, or without an Intent, not a success)
//      "displayName"   display name
//      "email"         e-mail address
//      "photoUrl"      photo URL (absent: getPhotoUrl() is null)
//  - signOut: nothing is kept here between sign-ins, so it completes at once: the callback gets
//    Status.RESULT_SUCCESS on the main thread.
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API");
    public static final GoogleSignInApi GoogleSignInApi = new AccountPickerSignIn();

    private Auth() {
    }

    private static final class AccountPickerSignIn implements GoogleSignInApi {
        static final String ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(ACTION);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = data == null ? null : data.getStringExtra("id");
            if (id == null) return new GoogleSignInResult(null);
            String photo = data.getStringExtra("photoUrl");
            return new GoogleSignInResult(new GoogleSignInAccount(id, data.getStringExtra("displayName"),
                    data.getStringExtra("email"), photo == null ? null : Uri.parse(photo)));
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            return new PendingResult<Status>() {
                @Override
                public void setResultCallback(final ResultCallback<? super Status> callback) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(Status.RESULT_SUCCESS);
                        }
                    });
                }
            };
        }
    }
}
