/*
 * Callbacks for when ad data changes or is reset.
 */
package ru.pelraro.ui.fragments.adapter;

public interface AdsDataListener {
    void onDataChanged();

    void onDataReset();
}
