package ru.pelraro.logic.content;

/**
 * Mapper maps one instance from another
 *
 * @param <T> type of instances to map
 */
public interface Mapper<T> {

    /**
     * Copies state from the first argument into the second, which is modified in place.
     */
    void mapFrom(T from, T to);
}
