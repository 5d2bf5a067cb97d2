/*
 * Holds an unmodifiable view of the values and a position starting at 0: current reads at the
 * position and next advances before reading, so with two values current gives the first and next
 * the second.
 */
package ru.pelraro.ui.fragments.view.massoperations;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pelraro.utils.datastructures.CircularBuffer;

// Cursor over a list backed by a CircularBuffer, so advancing past the end wraps around.
public class CircularCursor<V> {
    private final List<V> items;
    private int position;

    private CircularCursor(List<V> items, int position) {
        this.items = Collections.unmodifiableList(new CircularBuffer<>(items));
        this.position = position;
    }

    private CircularCursor(List<V> items) {
        this(items, 0);
    }
    
    public final V current() {
        return items.get(position);
    }
    
    public final V next() {
        return items.get(++position);
    }
    
    public CircularCursor<V> copy() {
        // The copy always starts at position 0, whatever this cursor's position, so shared cursors
        // are read without moving them.
        return new CircularCursor<>(items);
    }
    
    public static <V> CircularCursor<V> of(V... values) {
        return new CircularCursor<>(Arrays.asList(values));
    }

}
