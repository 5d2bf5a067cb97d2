/*
 * Lifecycle hooks an adapter receives on start, stop and refresh.
 */
package ru.pelraro.ui.fragments.adapter;

public interface AdapterCallbacks {
    void onStart();
    void onStop();
    void onRefresh();
}
