/*
 * Callback contract for an authentication result: success, or an error message.
 */
package ru.pelraro.ui.auth;

public interface AuthCallback {
    void onComplete();
    void onError(String message);
}
