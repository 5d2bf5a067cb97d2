/*
 * Lists the three outcomes of a PIN check: a match, a mismatch, or a failure to check at all.
 */
package ru.pelraro.ui.fragments.settings.pin;

public  enum CheckPinStatus {
    VALID, INVALID, ERROR;
}
