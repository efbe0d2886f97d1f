/*
 * Plain stand-in for the Facebook SDK (com.facebook), not the real library. Nothing goes over
 * the network: the "me" request answers with the stand-in profile (see StubProfiles).
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * A Graph API request. Only the "me" request exists: it answers, later on the main Looper, with
 * the whole profile of the token's user.
 */
public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    /**
     * A request for the profile of the token's user.
     */
    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * The stand-in answers with the whole profile, so the "fields" parameter changes nothing.
     */
    public void setParameters(Bundle parameters) {
    }

    /**
     * Answer on the main Looper: the callback gets the profile JSON.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // For an unconfigured user this throws inside the posted task; the SDK instead
                // calls onCompleted with a null object and a response carrying the error.
                JSONObject answer = StubProfiles.profile(accessToken.getUserId());
                callback.onCompleted(answer, new GraphResponse());
            }
        });
    }

    /**
     * Receives the answer of a request for one JSON object.
     */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
