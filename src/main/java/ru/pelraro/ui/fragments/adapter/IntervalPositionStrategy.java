/*
 * Adds a minimum letter count to BannerPosition and turns selection off entirely.
 */
package ru.pelraro.ui.fragments.adapter;

/**
 * Places banners among the letters: the first at firstPosition, then one after every interval
 * letters, and only when the list holds at least letterInjectionMin letters. A banner is never
 * appended after the last letter. The positions are BannerPosition's; the banners here are not
 * selectable.
 */
public class IntervalPositionStrategy extends BannerPosition {
    private final int letterInjectionMin;

    public IntervalPositionStrategy(int firstPosition, int interval, int letterInjectionMin) {
        super(firstPosition, interval);
        this.letterInjectionMin = letterInjectionMin;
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
    public int getSelectedCount() {
        // The minimum letter count serves as the selected count, which is the threshold read
        // before any banner is placed.
        return letterInjectionMin;
    }

    @Override
    public boolean equals(Object o) {
        // The cast assumes super.equals returns true only for an IntervalPositionStrategy. Two
        // strategies are equal only when their minimums also match.
        return super.equals(o) && letterInjectionMin == ((IntervalPositionStrategy) o).letterInjectionMin;
    }

    @Override
    public int hashCode() {
        // Folds the minimum into the parent hash so that equal strategies hash alike. For example,
        // a parent hash of 10 and a minimum of 3 give 313.
        return super.hashCode() * 31 + letterInjectionMin;
    }
}
