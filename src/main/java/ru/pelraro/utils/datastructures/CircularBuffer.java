/*
 * An ArrayList whose get wraps any non-negative index past the end back to the start by taking it
 * modulo the current size.
 */
package ru.pelraro.utils.datastructures;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;

public class CircularBuffer<E> extends ArrayList<E> {

    public CircularBuffer(int initialCapacity) {
        super(initialCapacity);
    }

    public CircularBuffer() {
    }

    public CircularBuffer(@NonNull Collection<? extends E> collection) {
        super(collection);
    }

    @Override
    public E get(int index) {
        // With an empty list size() is zero, so the modulo throws ArithmeticException instead of
        // an index error.
        return super.get(index % size());
    }
}
