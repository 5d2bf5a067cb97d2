/*
 * Declares the callback a container receives with an element and the priority it had before the
 * change.
 */
package ru.pelraro.utils.datastructures;

/**
 * Told when an element's priority changed, with the priority it had, so it can file the element
 * again.
 */
public interface PriorityReorderable<P, E> {
    void onPriorityChanged(P oldPriority, E element);
}
