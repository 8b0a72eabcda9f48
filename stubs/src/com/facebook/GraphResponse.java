// Stand-in for the Facebook SDK's GraphResponse: the SDK is not used here and no Graph server is
// rebuilt. The answer of a GraphRequest: the user's fields as JSON (null when the request had no
// access token).
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    public JSONObject getJSONObject() {
        return object;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + object + "}";
    }
}
