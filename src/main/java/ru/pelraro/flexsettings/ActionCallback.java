/*
 * Callback with no arguments, fired after a setting's value is changed.
 */
package ru.pelraro.flexsettings;

public interface ActionCallback {
    void onAction();
}
