/*
 * Plain stand-in for the Facebook SDK (com.facebook.login), not the real library. No Facebook
 * screen is shown: a login signs in as the active stand-in profile (see com.facebook.StubProfiles).
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.StubProfiles;

import java.util.Collection;

/**
 * Signs in and out. A login answers later, on the main Looper, like the real SDK: it sets the
 * current access token to one for the active profile and hands the callback registered last a
 * LoginResult with that token.
 */
public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The callback gets the answer of every following login. A later registration replaces it.
     */
    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callbackManager argument is ignored; in the SDK, the result reaches this callback
        // only through that manager's onActivityResult.
        this.callback = callback;
    }

    /**
     * Sign in as the active stand-in profile. The registered callback gets onSuccess.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target;
        synchronized (this) {
            target = callback;
        }
        final String userId = StubProfiles.activeUserId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = new AccessToken(userId);
                AccessToken.setCurrentAccessToken(token);
                if (target != null) {
                    target.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    /**
     * Sign out: the current access token becomes null.
     */
    public void logOut() {
        // The SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
