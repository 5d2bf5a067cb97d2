/*
 * Declares one no-argument refresh method for implementing classes.
 */
package ru.pelraro.ui.fragments;

public interface Refreshable {
    void refresh();
}
