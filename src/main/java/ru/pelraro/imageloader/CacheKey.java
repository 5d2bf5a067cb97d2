/*
 * Pairs an image key with the cache object it belongs to, so both travel as one value. Equality
 * and hash use both parts, and toString shows only the key.
 */
package ru.pelraro.imageloader;

/**
 * A key of an image together with the cache that holds it, as one command parameter.
 */
public class CacheKey<C> {

    private final String key;
    private final C cache;

    public CacheKey(String key, C cache) {
        this.key = key;
        this.cache = cache;
    }

    public String getKey() {
        return key;
    }

    public C getCache() {
        return cache;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires an exact class match, so a subclass instance never equals a plain CacheKey.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CacheKey<?> other = (CacheKey<?>) o;
        return (key != null ? key.equals(other.key) : other.key == null)
                && (cache != null ? cache.equals(other.cache) : other.cache == null);
    }

    @Override
    public int hashCode() {
        int result = key != null ? key.hashCode() : 0;
        // Standard 31-multiplier mix; a null part counts as 0.
        result = 31 * result + (cache != null ? cache.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CacheKey{key=" + key + "}";
    }
}
