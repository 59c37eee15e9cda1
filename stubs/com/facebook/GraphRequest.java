/*
 * Stand-in for the Facebook SDK (Facebook cannot be reached here): own code written from the
 * SDK's callers, with only the members they call. The Facebook screens are not shown: a run or
 * test delivers their answer to onActivityResult with the intents FacebookStandIn builds.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Graph API request. Only /me is served: it answers with the user that logged in with the
 * token (FacebookStandIn.loginResult), limited to the "fields" parameter when given; a missing,
 * expired or unknown token gets an error and a null object. The callback runs on the main thread.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject obj, GraphResponse response);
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

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Thread(() -> {
            JSONObject user = accessToken == null || accessToken.isExpired()
                    ? null : FacebookStandIn.user(accessToken.getToken());
            JSONObject obj = user == null ? null : select(user, parameters.getString("fields"));
            GraphResponse response = new GraphResponse(obj,
                    obj == null ? "An active access token must be used to query information about the current user." : null);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) callback.onCompleted(obj, response);
            });
        }, "GraphRequest").start();
    }

    private static JSONObject select(JSONObject user, String fields) {
        if (fields == null) return user;
        JSONObject out = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (user.has(name)) out.put(name, user.get(name));
            }
        } catch (JSONException e) {
            return null;
        }
        return out;
    }
}
