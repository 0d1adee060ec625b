/* Stand-in for the Facebook Android SDK (not served): sign-in with Facebook is not available. */
package com.facebook;

import android.os.Bundle;
import org.json.JSONObject;

public final class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final Bundle parameters = new Bundle();

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) { return new GraphRequest(); }

    public Bundle getParameters() { return parameters; }

    /** Sends nothing: there is no Graph API here. */
    public void executeAsync() {}
}
