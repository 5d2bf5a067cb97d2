/*
 * Wraps a selection listener and replaces the per-source count with a total summed over every
 * Countable given through setItems. It keeps the last total so it can report that total as the
 * previous one.
 */
package ru.pelraro.logic.folders;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.List;

import ru.pelraro.logic.content.OnMailItemSelectedListener;

public class CountingSelectionListener implements OnMailItemSelectedListener {

    private final OnMailItemSelectedListener listener;
    /**
     * Empty until setItems is called, so totals are zero before then.
     */
    private List<Countable> items = Collections.emptyList();
    private int selectedCount = 0;

    public CountingSelectionListener(@NonNull OnMailItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItems(@NonNull List<Countable> items) {
        this.items = items;
    }

    @Override
    public void onSelectionChanged(int id, int selectedItemsCount, @NonNull SelectionChangedReason reason, boolean disableDateHeader) {
        // Reports the previous and the new total across all sources
        int newCount = countItems();
        // The incoming id and count are ignored. With two selected messages and one selected meta
        // thread, newCount is 3; if the last total was 2, the wrapped listener gets (2, 3) in its
        // id and count slots.
        listener.onSelectionChanged(selectedCount, newCount, reason, disableDateHeader);
        selectedCount = newCount;
    }

    @Override
    public void onSelectAll(boolean isAll) {
        listener.onSelectAll(isAll);
    }

    private int countItems() {
        int count = 0;
        for (Countable countable : items) {
            count += countable.getSelectedCount();
        }
        return count;
    }
}
