/*
 * Callback that receives a single String value.
 */
package ru.pelraro.ui;

public interface StringListener {
    void onValue(String value);
}
