/*
 * Plain stand-in for the Facebook SDK (com.facebook), not the real library. This class has no
 * counterpart in the SDK: it holds the fake Facebook profiles the stand-in signs in with.
 */
package com.facebook;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profiles of facebook-accounts.properties, read from the class path (stubs/sdk is a resource
 * root). The active profile is the system property
 * stub.facebook.user, else the file's "active" entry, else "1001". The file is read on every call,
 * so tests may switch the property at any time.
 */
public final class StubProfiles {

    private static final String FILE_NAME = "facebook-accounts.properties";
    private static final String USER_PROPERTY = "stub.facebook.user";

    private StubProfiles() {
    }

    /**
     * The id of the profile a login signs in as.
     */
    public static String activeUserId() {
        String id = System.getProperty(USER_PROPERTY);
        if (id == null || id.trim().isEmpty()) {
            id = load().getProperty("active", "1001");
        }
        return id.trim();
    }

    /**
     * The profile with the given Facebook id as the Graph "me" JSON: id, name, first_name,
     * last_name, email.
     *
     * @throws FacebookException when no such profile is configured
     */
    public static JSONObject profile(String userId) {
        Properties properties = load();
        if (userId == null || properties.getProperty(userId + ".email") == null) {
            throw new FacebookException("Stand-in Facebook profile not found: " + userId);
        }
        try {
            JSONObject json = new JSONObject();
            json.put("id", userId);
            json.put("name", properties.getProperty(userId + ".name", ""));
            json.put("first_name", properties.getProperty(userId + ".first_name", ""));
            json.put("last_name", properties.getProperty(userId + ".last_name", ""));
            json.put("email", properties.getProperty(userId + ".email"));
            return json;
        } catch (JSONException e) {
            throw new FacebookException("Cannot build the profile JSON: " + e.getMessage());
        }
    }

    private static Properties load() {
        Properties properties = new Properties();
        try (InputStream in = open()) {
            if (in != null) {
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    properties.load(reader);
                }
            }
        } catch (IOException e) {
            throw new FacebookException("Cannot read " + FILE_NAME + ": " + e.getMessage());
        }
        return properties;
    }

    private static InputStream open() {
        return StubProfiles.class.getClassLoader().getResourceAsStream(FILE_NAME);
    }
}
