/*
 * A PositionStrategy that places the items of an adapter by a start position and a fixed gap. It
 * looks only at the adapter's item count, never at the list's contents, and its selection queries
 * return constants.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Places the items of an adapter from a fixed position on, with a fixed number of list rows
 * between two of them; BannerPosition(0, 0) stacks them at the top of the list. They are shown
 * in an empty list too.
 */
public class BannerPosition implements PositionStrategy {
    private final int firstPosition;
    private final int interval;

    public BannerPosition(int firstPosition, int interval) {
        this.firstPosition = firstPosition;
        this.interval = interval;
    }

    @Override
    public List<Integer> findSelectedPositions(RecyclerView.Adapter<? extends ItemActionListener> adapter) {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Item i goes to firstPosition + i * (interval + 1); for example, first 2, interval 3
            // and three items give 2, 6 and 10, with three rows between each. Nothing caps the
            // positions at the list's length.
            positions.add(firstPosition + i * (interval + 1));
        }
        return positions;
    }

    @Override
    public boolean isSelectable(int position, int rootCount) {
        // Every position is selectable; rootCount is not read.
        return true;
    }

    @Override
    public boolean isSelectionEnabled() {
        return true;
    }

    @Override
    public boolean isSelectionActive() {
        return true;
    }

    @Override
    public int getSelectedCount() {
        // Always 0, whatever the other selection queries report.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BannerPosition that = (BannerPosition) o;
        return firstPosition == that.firstPosition && interval == that.interval;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal strategies hash alike.
        return 31 * firstPosition + interval;
    }
}
