/*
 * Contract for a filter that applies its constraints to an item and returns the allowed item, as
 * the logger does before its handlers.
 */
package ru.pelraro.util.log;

/**
 * Rewrites or checks items (log events) against the constraints added to it.
 */
public interface FilteringStrategy<T> {
    void addConstraint(Constraint constraint);

    T filter(T item);

    /**
     * Turns a text into its allowed form, e.g. with a secret value masked.
     */
    interface Constraint {
        String apply(String target);
    }
}
