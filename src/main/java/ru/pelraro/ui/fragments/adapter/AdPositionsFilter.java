/*
 * Position strategy for ad slots. It returns the ad positions the caller gave it and filters them
 * by relative position. Selection is reported as enabled but never active, with a count of zero.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public class AdPositionsFilter implements PositionStrategy {
    /**
     * Starts as an empty list, so findSelectedPositions never returns null before setIds is
     * called.
     */
    private List<Integer> ids = Collections.emptyList();
    private int threshold;

    public void setIds(@NonNull final List<Integer> ids) {
        this.ids = ids;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public List<Integer> findSelectedPositions(RecyclerView.Adapter<? extends ItemActionListener> adapter) {
        return ids;
    }

    @Override
    public boolean isSelectable(int position, int relativePosition) {
        // Example: with threshold 3, relative position 2 is rejected and 3 is accepted. The
        // default threshold 0 accepts every non-negative position.
        return relativePosition >= threshold;
    }

    @Override
    public boolean isSelectionEnabled() {
        return true;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final AdPositionsFilter that = (AdPositionsFilter) o;
        // Equality depends only on ids and ignores threshold, which keeps it consistent with
        // hashCode.
        return ids.equals(that.ids);
    }

    @Override
    public int hashCode() {
        return ids.hashCode();
    }

    @Override
    public boolean isSelectionActive() {
        return false;
    }

    @Override
    public int getSelectedCount() {
        return 0;
    }

}
