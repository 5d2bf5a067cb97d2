package ru.pelraro.data.cache;

import java.util.Collection;
import java.util.List;

/**
 * Picks the value lists of an index that match this filter.
 */
public interface CacheFilter<K> {
    <T> Collection<? extends List<T>> collect(MultiMap<K, T> index);
}
