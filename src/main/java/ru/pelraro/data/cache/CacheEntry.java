package ru.pelraro.data.cache;

/**
 * A cached value together with its row id; the value is null for removals.
 */
public class CacheEntry<ID, T> {
    private final ID key;
    private final T value;

    public CacheEntry(ID key, T value) {
        this.key = key;
        this.value = value;
    }

    public ID getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "CacheEntry{key=" + key + ", value=" + value + '}';
    }
}
