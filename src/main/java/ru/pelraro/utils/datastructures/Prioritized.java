/*
 * Declares an element whose priority, of any type, can be read and replaced.
 */
package ru.pelraro.utils.datastructures;

/**
 * Has a priority that orders it in a queue.
 */
public interface Prioritized<P> {
    P getPriority();

    void setPriority(P priority);
}
