package ru.pelraro.ui.fragments.adapter;

import android.view.View;

/**
 * Told which item of a list was clicked, and in which view.
 */
public interface ItemClickCallback<V> {
    void onItemClick(V item, View view);
}
