/*
 * Wraps an IndexedCache so that clearing, copying, index lookup, insert and remove each run while
 * holding the delegate's monitor, serializing them with any other code that locks the same
 * delegate.
 */
package ru.pelraro.data.cache;

public class SynchronizedCache<ID, V> extends CacheWrapper<ID, V> {

    public SynchronizedCache(IndexedCache<ID, V> delegate) {
        super(delegate);
    }

    @Override
    public IndexedCache copy() {
        // Goes through copyDelegate so the copy is taken under the lock.
        return copyDelegate();
    }


    @Override
    public void clear() {
        synchronized (getDelegate()) {
            super.clear();
        }
    }

    @Override
    public IndexedCache<ID, V> copyDelegate() {
        synchronized (getDelegate()) {
            return super.copyDelegate();
        }
    }

    /**
     * Only the lookup is locked; work on the returned MultiMap happens outside the lock.
     */
    @Override
    public <T> MultiMap<T, V> createIndex(IndexKey<T, ?> key) {
        synchronized (getDelegate()) {
            return super.createIndex(key);
        }
    }

    @Override
    public boolean hasIndexes() {
        synchronized (getDelegate()) {
            return super.hasIndexes();
        }
    }

    @Override
    public void remove(V value) {
        synchronized (getDelegate()) {
            super.remove(value);
        }
    }

    @Override
    public void insert(V value) {
        synchronized (getDelegate()) {
            super.insert(value);
        }
    }
}
