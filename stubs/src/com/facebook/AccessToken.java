// Stand-in for the Facebook SDK's AccessToken: the SDK is not used here and no Graph server is
// rebuilt. A token as the login screen returned it (see LoginManager); besides the token, its
// expiry and the user id it also carries the user's name, e-mail and picture URL, which
// GraphRequest.newMeRequest answers with. The current token is kept in memory;
// setCurrentAccessToken tells the tracking AccessTokenTrackers when it changes.
package com.facebook;

import java.util.Date;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Date expires;
    final String userName;
    final String userEmail;
    final String userPictureUrl;

    /** The stand-in's own form: what the login screen returns. */
    public AccessToken(String token, String userId, Date expires, String userName, String userEmail,
                       String userPictureUrl) {
        if (token == null || userId == null) throw new NullPointerException("token and userId are required");
        this.token = token;
        this.userId = userId;
        this.expires = expires;
        this.userName = userName;
        this.userEmail = userEmail;
        this.userPictureUrl = userPictureUrl;
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }

    public String getUserId() {
        return userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = current;
            current = accessToken;
        }
        if (old != accessToken) AccessTokenTracker.tell(old, accessToken);
    }

    @Override
    public String toString() {
        return "{AccessToken token:ACCESS_TOKEN_REMOVED userId:" + userId + " expires:" + expires + "}";
    }
}
