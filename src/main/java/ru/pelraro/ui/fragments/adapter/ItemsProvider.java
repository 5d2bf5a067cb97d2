package ru.pelraro.ui.fragments.adapter;

import android.support.v7.widget.RecyclerView;

import ru.pelraro.logic.cmd.ResultListener;

/**
 * Maps an adapter position to its position info and receives data observers.
 */
public interface ItemsProvider extends ResultListener<RecyclerView.AdapterDataObserver> {
    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    AdapterPositionInfo getItemAt(int position) throws IndexOutOfBoundsException;
}
