/*
 * Plain stand-in for the Facebook SDK (com.facebook), not the real library. Nothing goes over
 * the network: the "me" request answers with the stand-in profile (see StubProfiles).
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Graph API request. Only the "me" request exists: it answers, later on the main Looper, with
 * the profile of the token's user.
 */
public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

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
     * The "fields" parameter (comma-separated) limits the answer to those fields; "id" is always
     * included. Without it the answer holds id and name.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /**
     * Answer on the main Looper: the callback gets the profile JSON, or null (with an empty
     * response) when there is no token or the token's user has no profile.
     */
    public void executeAsync() {
        final String fields = parameters.getString("fields");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                try {
                    if (accessToken != null) {
                        answer = select(StubProfiles.profile(accessToken.getUserId()), fields);
                    }
                } catch (FacebookException | JSONException e) {
                    answer = null;
                }
                if (callback != null) {
                    callback.onCompleted(answer, new GraphResponse(answer));
                }
            }
        });
    }

    private static JSONObject select(JSONObject profile, String fields) throws JSONException {
        Set<String> wanted = new LinkedHashSet<>();
        wanted.add("id");
        if (fields == null || fields.trim().isEmpty()) {
            wanted.add("name");
        } else {
            for (String field : fields.split(",")) {
                wanted.add(field.trim());
            }
        }
        JSONObject answer = new JSONObject();
        Iterator<String> keys = profile.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (wanted.contains(key)) {
                answer.put(key, profile.get(key));
            }
        }
        return answer;
    }

    /**
     * Receives the answer of a request for one JSON object.
     */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
