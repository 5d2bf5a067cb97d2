package ru.pelraro.ui.fragments.adapter;

import android.support.v7.widget.RecyclerView;

public interface ItemsProvider {
    void onStart();

    void registerObserver(RecyclerView.AdapterDataObserver observer);

    void unregisterObserver(RecyclerView.AdapterDataObserver observer);


    /**
     * Positions outside the provider's range throw IndexOutOfBoundsException.
     */
    AdapterPositionInfo getItemAt(int position) throws IndexOutOfBoundsException;
}
