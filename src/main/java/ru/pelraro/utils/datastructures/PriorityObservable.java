/*
 * Declares how an element registers, and later drops, the one container that must hear when its
 * priority changes.
 */
package ru.pelraro.utils.datastructures;

/**
 * An element that tells one listener (the queue holding it) when its priority changes.
 */
public interface PriorityObservable<P, E> {
    void setPriorityUpdateListener(PriorityReorderable<P, E> listener);

    void removePriorityUpdateListener(PriorityReorderable<P, E> listener);
}
