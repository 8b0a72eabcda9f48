// Stand-in for the Facebook SDK's GraphRequest: the SDK is not used here and no Graph server is
// rebuilt. newMeRequest answers from the access token itself, which carries the user's fields as
// the login screen returned them (see LoginManager). executeAsync calls back on the main thread
// with a JSON object holding the fields asked for in the "fields" parameter (default "id,name")
// that are known: "id", "name", "email", "picture" ({"data":{"url":...}}); other fields are left
// out, as for a user who did not share them. Without an access token, the object is null.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public void executeAsync() {
        final JSONObject object = me();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onCompleted(object, new GraphResponse(object));
            }
        });
    }

    private JSONObject me() {
        if (accessToken == null) return null;
        String fields = parameters.getString("fields", "id,name");
        JSONObject object = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                field = field.trim();
                if (field.equals("id")) {
                    object.put("id", accessToken.getUserId());
                } else if (field.equals("name") && accessToken.userName != null) {
                    object.put("name", accessToken.userName);
                } else if (field.equals("email") && accessToken.userEmail != null) {
                    object.put("email", accessToken.userEmail);
                } else if (field.equals("picture") && accessToken.userPictureUrl != null) {
                    object.put("picture", new JSONObject().put("data",
                            new JSONObject().put("url", accessToken.userPictureUrl)));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }
}
