/*
 * Lets a screen hide, and later show again, its host's action bar.
 */
package ru.pelraro.auth;

/**
 * A login host whose action bar a screen may hide while it is shown.
 */
public interface ActionBarControl {
    void hideActionBar();

    void showActionBar();
}
