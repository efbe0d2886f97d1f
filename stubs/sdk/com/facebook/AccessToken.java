/*
 * Plain stand-in for the Facebook SDK (com.facebook), not the real library.
 */
package com.facebook;

/**
 * A Facebook access token: the id of the user it belongs to. The current token is set by a login
 * (LoginManager) and cleared by logOut.
 */
public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String userId;

    /**
     * The SDK constructor also requires the token string and application id.
     */
    public AccessToken(String userId) {
        this.userId = userId;
    }

    /**
     * The token of the signed-in Facebook user, or null when nobody is signed in.
     */
    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Replace the current token; null signs out.
     */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }
}
