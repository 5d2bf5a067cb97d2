/*
 * Keeps a set of indexes, each a MultiMap from an index value to the items filed under it, and
 * offers helpers to add, remove and purge items in them. Subclasses register indexes through
 * getIndexes and implement insert, remove2 and snapshot, which addItem, remove and copy forward
 * to. hasIndexes, clear and isEmpty work over whatever indexes are registered.
 */
package ru.pelraro.data.cache;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Cache that stores items in internal containers sorted by some key
 */
public abstract class IndexedCacheBase<ROW_ID, V extends Comparable<V>>
        implements SortedUniqueList.KeyExtractor<ROW_ID, V>, IndexedCache<ROW_ID, V> {
    private Map<IndexKey, MultiMap<?, V>> indexes = new HashMap<>();

    @Override
    public void remove(V item) {
        remove2(item);
    }

    public void addItem(V item) {
        insert(item);
    }

    @Override
    public IndexedCache<ROW_ID, V> copy() {
        return snapshot();
    }

    @Override
    public <T> MultiMap<T, V> createIndex(IndexKey<T, ?> key) {
        // Only looks up a registered index; a key never put into getIndexes yields null, and the
        // cast is unchecked.
        return (MultiMap<T, V>) indexes.get(key);
    }

    @Override
    public void clear() {
        // Empties each index but keeps it registered, so hasIndexes still returns true afterwards.
        for (Map.Entry<IndexKey, MultiMap<?, V>> entry : indexes.entrySet()) {
            entry.getValue().clear();
        }
    }

    /**
     * Returns true when at least one index is registered.
     */
    @Override
    public boolean hasIndexes() {
        return !indexes.isEmpty();
    }

    /**
     * Items with a null index value are not filed under this key.
     */
    public <T> void addToIndex(IndexKey<T, ?> key, T id, V value) {
        MultiMap<T, V> index = createIndex(key);
        if (id != null) {
            index.add(id, value);
        }
    }

    public <T> void removeFromIndex(IndexKey<T, ?> key, T id, V value) {
        MultiMap<T, V> index = createIndex(key);
        if (id != null) {
            index.remove(id, value);
        }
    }

    /**
     * Walks every bucket of the index and drops items whose key, as given by extractKey, is among
     * ids; buckets left empty are removed through the iterator so keys() stops listing them.
     */
    public <T> void removeByIds(IndexKey<T, ?> key, Collection<ROW_ID> ids) {
        MultiMap<?, V> index = createIndex(key);
        Iterator<? extends List<V>> iterator = index.values().iterator();
        while (iterator.hasNext()) {
            SortedUniqueList<V> bucket = (SortedUniqueList<V>) iterator.next();
            if (bucket != null) {
                bucket.removeById(ids, this);
                if (bucket.isEmpty()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * True when no index holds an item.
     */
    @Override
    public boolean isEmpty() {
        for (MultiMap<?, V> index : indexes.values()) {
            if (!index.keys().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public abstract void insert(V value);

    public abstract void remove2(V value);

    public abstract IndexedCache<ROW_ID, V> snapshot();

    public Map<IndexKey, MultiMap<?, V>> getIndexes() {
        return indexes;
    }
}
