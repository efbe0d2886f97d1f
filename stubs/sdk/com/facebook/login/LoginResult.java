/*
 * Plain stand-in for the Facebook SDK (com.facebook.login), not the real library.
 */
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * The outcome of a successful login: the new access token.
 */
public class LoginResult {

    private final AccessToken accessToken;

    /**
     * Unlike the SDK's, stores no permission sets.
     */
    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
