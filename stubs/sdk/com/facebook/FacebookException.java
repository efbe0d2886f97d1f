/*
 * Plain stand-in for the Facebook SDK (com.facebook), not the real library.
 */
package com.facebook;

/**
 * An error reported by the sign-in stand-in, for example when no profile is configured.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
