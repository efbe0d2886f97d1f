/*
 * Plain stand-in for the Facebook SDK (com.facebook), not the real library.
 */
package com.facebook;

import org.json.JSONObject;

/**
 * The answer to a GraphRequest: the JSON object, or null when the request failed.
 */
public class GraphResponse {

    private final JSONObject jsonObject;

    public GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
