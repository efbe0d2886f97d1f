/*
 * Plain stand-in for the Facebook SDK (com.facebook), not the real library.
 */
package com.facebook;

import android.content.Intent;

/**
 * Forwards activity results to the Facebook callbacks. The stand-in answers logins by itself (on
 * the main Looper), so no result ever arrives this way and onActivityResult handles nothing.
 */
public interface CallbackManager {

    /**
     * @return true if the result belonged to Facebook; always false in the stand-in
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // The SDK's manager returns true when a registered callback handles the
                    // request code.
                    return false;
                }
            };
        }
    }
}
