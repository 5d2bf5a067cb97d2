/*
 * Adds to the priority-change callback a call that takes the new priority and the element, beside
 * the one that takes the old priority.
 */
package ru.pelraro.utils.datastructures;

/**
 * A container of prioritized elements that files an element again under a new priority.
 */
public interface PriorityUpdateListener<P, E> extends PriorityReorderable<P, E> {
    void updatePriority(P newPriority, E element);
}
