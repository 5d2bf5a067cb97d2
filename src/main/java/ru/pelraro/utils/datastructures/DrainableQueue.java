/*
 * Declares a queue that can hand many elements at once to another collection, optionally up to a
 * limit, and report its total and remaining capacity.
 */
package ru.pelraro.utils.datastructures;

import java.util.Collection;
import java.util.Queue;

/**
 * A queue whose elements can be moved out at once, with its capacity.
 */
public interface DrainableQueue<E> extends Queue<E> {
    int drainTo(Collection<? super E> c);

    int drainTo(Collection<? super E> c, int maxElements);

    int getCapacity();

    int remainingCapacity();
}
