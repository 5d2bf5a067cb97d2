/*
 * Maps each key to the sorted values added with that key or any greater key, so one bucket lookup
 * answers a query for keys at least k. add keeps this rule by copying a neighbouring bucket and
 * putting the value into every bucket at or below its key. remove takes the value out of every
 * bucket and then drops buckets that are empty or equal to the next one. copy rebuilds the map
 * with a new SortedUniqueList per bucket.
 */
package ru.pelraro.data.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SortedMultiIndex<K extends Comparable<K>, V extends Comparable<V>> implements MultiMap<K, V> {
    private final TreeMap<K, SortedUniqueList<V>> index = new TreeMap<>();

    public SortedMultiIndex() {
    }

    private SortedMultiIndex(Map<K, SortedUniqueList<V>> source) {
        for (Map.Entry<K, SortedUniqueList<V>> entry : source.entrySet()) {
            index.put(entry.getKey(), new SortedUniqueList<>(entry.getValue()));
        }
    }

    /**
     * Example: add(5, a) gives {5:[a]}; add(3, b) lies below the first key, so 3 gets a copy of
     * bucket 5 plus b, giving {3:[a,b], 5:[a]}; add(7, c) lies above the last key, so 7 gets a new
     * bucket and c goes into all of them, giving {3:[a,b,c], 5:[a,c], 7:[c]}.
     */
    @Override
    public V add(K key, V value) {
        if (index.get(key) == null) {
            if (index.isEmpty()) {
                createBucket(key, value);
            } else {
                if (firstKey().compareTo(key) > 0) {
                    copyBucketAndAdd(key, value);
                } else if (lastKey().compareTo(key) < 0) {
                    addAtEnd(key, value);
                } else {
                    // A new key inside the range starts from a copy of the next higher bucket,
                    // which holds exactly the values with greater keys; fillRange then adds the
                    // value to it and to every lower bucket.
                    splitBucket(key);
                    fillRange(firstKey(), key, value);
                }
            }
        } else {
            // For a key already present, the value goes into that bucket and into every lower one.
            fillRange(firstKey(), key, value);
        }
        return value;
    }

    private void createBucket(K key, V value) {
        SortedUniqueList<V> newBucket = new SortedUniqueList<>();
        newBucket.add(value);
        index.put(key, newBucket);
    }

    private void copyBucketAndAdd(K key, V value) {
        SortedUniqueList<V> copy = new SortedUniqueList<>(index.firstEntry().getValue());
        copy.add(value);
        index.put(key, copy);
    }

    /**
     * The new empty bucket becomes the last key, so filling from first to last puts the value into
     * every bucket, the new one included.
     */
    private void addAtEnd(K key, V value) {
        index.put(key, new SortedUniqueList<V>());
        fillRange(firstKey(), lastKey(), value);
    }

    /**
     * Builds a sorted list of the keys to find where from and to sit; both must be present as
     * keys, and the range includes both ends.
     */
    private void fillRange(K from, K to, V value) {
        SortedUniqueList<K> keyList = new SortedUniqueList<>();
        for (K k : index.keySet()) {
            keyList.add(k);
        }

        for (K i : keyList.subList(keyList.indexOf(from), keyList.indexOf(to) + 1)) {
            index.get(i).add(value);
        }
    }

    private void splitBucket(K key) {
        SortedUniqueList<V> ul = index.higherEntry(key).getValue();
        SortedUniqueList<V> copy = new SortedUniqueList<>(ul);
        index.put(key, copy);
    }

    /**
     * A key above the last returns a new empty list; a key at or below the first returns the first
     * bucket, which holds every value; otherwise the exact bucket or the next higher one is
     * returned. With the add example, getValues(4) gives bucket 5, [a,c].
     */
    @Override
    public SortedUniqueList<V> getValues(K key) {
        if (index.size() == 0 || key.compareTo(lastKey()) > 0) {
            return new SortedUniqueList<>();
        }
        if (firstKey().compareTo(key) >= 0) {
            return index.firstEntry().getValue();
        }
        SortedUniqueList<V> bucket = index.get(key);
        return bucket != null ? bucket : index.higherEntry(key).getValue();
    }

    /**
     * The key is not used: the value is taken out of every bucket.
     */
    @Override
    public void remove(K key, V value) {
        for (Map.Entry<K, SortedUniqueList<V>> entry : index.entrySet()) {
            entry.getValue().remove(value);
        }
        removeEmptyBuckets();
    }

    /**
     * A bucket equal to the next one means no remaining value was added with a key between the
     * two, so it can go. After removing b from the add example, bucket 3 becomes [a,c], equal to
     * bucket 5, and is dropped.
     */
    private void removeEmptyBuckets() {
        List<K> keys = new ArrayList<>();
        keys.addAll(index.keySet());

        for (int i = 0; i < keys.size(); i++) {
            K currentKey = keys.get(i);
            SortedUniqueList<V> currentValue = index.get(currentKey);
            boolean isDuplicate = i != keys.size() - 1 && currentValue.equals(index.get(keys.get(i + 1)));
            if (currentValue.size() == 0 || isDuplicate) {
                index.remove(currentKey);
            }
        }
    }

    @Override
    public Set<K> keys() {
        return index.keySet();
    }

    @Override
    public Collection<SortedUniqueList<V>> values() {
        return index.values();
    }

    @Override
    public void clear() {
        index.clear();
    }

    @Override
    public SortedMultiIndex<K, V> copy() {
        Map<K, SortedUniqueList<V>> map = getMap();
        return new SortedMultiIndex<>(map);
    }

    /**
     * Wraps the bucket of values at or above k in a one-element collection, the shape MultiMap
     * callers iterate over.
     */
    @Override
    public Collection<? extends List<V>> getAllForKey(K k) {
        SortedUniqueList<V> result = getValues(k);
        return result == null ? Collections.<List<V>>emptyList() : Collections.singletonList(result);
    }

    /**
     * Returns the live TreeMap itself; copy hands it to the private constructor, which rebuilds
     * each bucket.
     */
    protected Map<K, SortedUniqueList<V>> getMap() {
        return index;
    }

    private K firstKey() {
        return index.firstKey();
    }

    private K lastKey() {
        return index.lastKey();
    }
}
