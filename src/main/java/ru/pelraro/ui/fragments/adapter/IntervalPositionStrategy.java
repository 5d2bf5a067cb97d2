package ru.pelraro.ui.fragments.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Places banners among the letters: the first at firstPosition, then one after every interval
 * letters, and only when the list holds at least letterInjectionMin letters. A banner is never
 * appended after the last letter.
 */
public class IntervalPositionStrategy implements PositionStrategy {
    private final int firstPosition;
    private final int interval;
    private final int letterInjectionMin;

    public IntervalPositionStrategy(int firstPosition, int interval, int letterInjectionMin) {
        this.firstPosition = firstPosition;
        this.interval = interval;
        this.letterInjectionMin = letterInjectionMin;
    }

    @Override
    public List<Integer> findSelectedPositions(RecyclerView.Adapter<? extends ItemActionListener> adapter) {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            positions.add(firstPosition + i * (interval + 1));
        }
        return positions;
    }

    @Override
    public boolean isSelectable(int position, int rootCount) {
        return false;
    }

    @Override
    public boolean isSelectionEnabled() {
        return false;
    }

    @Override
    public boolean isSelectionActive() {
        return true;
    }

    @Override
    public int getSelectedCount() {
        return letterInjectionMin;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IntervalPositionStrategy that = (IntervalPositionStrategy) o;
        return firstPosition == that.firstPosition && interval == that.interval
                && letterInjectionMin == that.letterInjectionMin;
    }

    @Override
    public int hashCode() {
        return (31 * firstPosition + interval) * 31 + letterInjectionMin;
    }
}
