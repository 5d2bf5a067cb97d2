/*
 * A single create method, so an implementation can be passed as an anonymous class.
 */
package ru.pelraro.utils;

/**
 * Builds a value from the given parameters.
 */
public interface Factory<P, R> {

    R create(P params);
}
