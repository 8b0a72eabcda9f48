// Stand-in for the Facebook SDK's LoginManager: the SDK is not used here and the Facebook sign-in
// service is not rebuilt. Login goes through a login screen started for a result:
//
//  - logInWithReadPermissions (used by LoginButton): activity.startActivityForResult(
//      new Intent("com.facebook.LOGIN") with string-list extra "permissions", request code 0x4642).
//    No activity of the app answers it; the device's login screen (a test) returns the result.
//  - The result reaches the app's onActivityResult, which hands it to its CallbackManager; there
//    registerCallback put a handler under request code 0x4642 that reads the returned Intent:
//      RESULT_CANCELED                   -> callback.onCancel()
//      RESULT_OK with string extras
//        "access_token"  the token (required)
//        "user_id"       the user's id (required)
//        "name", "email", "picture_url"  the user's fields (optional)
//      and long extra "expires" (expiry, ms since 1970; absent: 60 days from now)
//                                        -> the token becomes current (AccessToken.setCurrentAccessToken),
//                                           the Profile (id, name) too, then callback.onSuccess(LoginResult)
//      RESULT_OK without token or user id, or any other result code -> callback.onError(FacebookException)
//  - logOut: forgets the current token and profile.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public final class LoginManager {
    private static final String LOGIN_ACTION = "com.facebook.LOGIN";
    private static final int LOGIN_REQUEST_CODE = 0x4642;
    private static final long DEFAULT_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(LOGIN_ACTION);
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                deliver(resultCode, data, callback);
                return true;
            }
        });
    }

    private static void deliver(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            if (callback != null) callback.onCancel();
            return;
        }
        String token = data == null ? null : data.getStringExtra("access_token");
        String userId = data == null ? null : data.getStringExtra("user_id");
        if (resultCode != Activity.RESULT_OK || token == null || userId == null) {
            if (callback != null) {
                callback.onError(new FacebookException("Login failed: result code " + resultCode
                        + (token == null || userId == null ? ", no access token or user id returned" : "")));
            }
            return;
        }
        long expires = data.getLongExtra("expires", System.currentTimeMillis() + DEFAULT_LIFETIME_MS);
        String name = data.getStringExtra("name");
        AccessToken accessToken = new AccessToken(token, userId, new Date(expires), name,
                data.getStringExtra("email"), data.getStringExtra("picture_url"));
        AccessToken.setCurrentAccessToken(accessToken);
        Profile.setCurrentProfile(new Profile(userId, name));
        if (callback != null) callback.onSuccess(new LoginResult(accessToken));
    }
}
