/*
 * Contract that a merging adapter consults to place one child adapter's items among the root
 * items. It covers the minimum root count, whether items are laid out again on change, whether
 * they may trail past the end, and their final positions.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * Decides at which positions of the merged list the items of one child adapter are placed.
 */
public interface PositionStrategy {

    /**
     * Positions in the merged list, one for each child item in order.
     */
    List<Integer> findSelectedPositions(RecyclerView.Adapter<? extends ItemActionListener> adapter);

    /**
     * Whether child item i may be appended past the end when the root adapter holds rootCount
     * items.
     */
    boolean isSelectable(int position, int rootCount);

    boolean isSelectionEnabled();

    /**
     * Whether the child items are laid out anew on every change of their adapter.
     */
    boolean isSelectionActive();

    /**
     * How many root items there must be at least before any child item is placed.
     */
    int getSelectedCount();
}
