// Stand-in for the Facebook SDK's LoginResult: the SDK is not used here. What a successful login
// gives the app's FacebookCallback: the access token the login screen returned.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
