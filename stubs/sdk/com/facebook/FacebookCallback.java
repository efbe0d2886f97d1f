/*
 * Plain stand-in for the Facebook SDK (com.facebook), not the real library.
 */
package com.facebook;

/**
 * Receives the outcome of a Facebook operation such as a login.
 *
 * @param <RESULT> the result type, e.g. LoginResult
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
