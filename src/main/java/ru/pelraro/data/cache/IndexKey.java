package ru.pelraro.data.cache;

/**
 * Names an index column of a cache; create gives a new filter for it.
 */
public interface IndexKey<T, S extends CacheFilter<T>> {
    S create();
}
