/*
 * The welcome screen calls startLoginFlow on its host to move on.
 */
package ru.pelraro.auth;

/**
 * A login host that goes on from the welcome screen to the login.
 */
public interface AuthFlowController {
    void startLoginFlow();
}
