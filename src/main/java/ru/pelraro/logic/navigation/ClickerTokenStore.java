/*
 * Contract for looking up a per-login token, returning null when none is usable, and for
 * requesting a refresh.
 */
package ru.pelraro.logic.navigation;

import android.support.annotation.Nullable;

public interface ClickerTokenStore {

    @Nullable
    String findToken(String login);

    void refreshToken(String login);
}
