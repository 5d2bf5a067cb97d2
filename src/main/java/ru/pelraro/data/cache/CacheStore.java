/*
 * Per-type item store keyed by id that is also BatchCapable.
 */
package ru.pelraro.data.cache;

public interface CacheStore<T, ID> extends BatchCapable {
    void remove(ID id);

    void put(ID id, T item);

    void update(T item);

    T get(ID id);

    int size();

    void clear();
}
