package ru.pelraro.data.cache;

/**
 * Gives an independent copy of itself.
 */
public interface Copyable<T> {
    T copy();
}
