/*
 * Keeps an ArrayList in ascending natural order without duplicates: each element goes in at the
 * position found by binary search and is skipped if an equal one is already present. contains and
 * remove also use binary search, so they depend on the list staying sorted. The index-based add
 * and set pass straight to ArrayList, so their callers must keep that order themselves.
 */
package ru.pelraro.data.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class SortedUniqueList<T extends Comparable<T>> extends ArrayList<T> implements Copyable<SortedUniqueList<T>> {

    public SortedUniqueList() {
    }

    /**
     * Elements go in one by one through add, so the input's order and its duplicates do not
     * matter.
     */
    public SortedUniqueList(Collection<T> collection) {
        Iterator<T> iterator = collection.iterator();
        while (iterator.hasNext()) {
            T entry = iterator.next();
            add(entry);
        }
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        Iterator<? extends T> iterator = collection.iterator();
        while (iterator.hasNext()) {
            T entry = iterator.next();
            add(entry);
        }
        // Returns true even when every element was rejected as null or as a duplicate.
        return true;
    }

    @Override
    public boolean add(T entry) {
        if (entry == null) {
            return false;
        }
        // A negative result encodes the insertion point as -(point) - 1, and ~index recovers it:
        // -3 gives position 2. A non-negative result means an element comparing equal already
        // exists, so the new one is dropped.
        int index = Collections.binarySearch(this, entry);

        if (index < 0) {
            super.add(~index, entry);
            return true;
        }
        return false;
    }

    @Override
    public void add(int index, T element) {
        super.add(index, element);
    }

    @Override
    public T set(int index, T element) {
        return super.set(index, element);
    }

    @Override
    public boolean contains(Object object) {
        if (object == null) {
            return false;
        }
        // Presence here means compareTo returns 0, not that equals holds.
        int index = Collections.binarySearch(this, (T) object);
        return index >= 0;
    }

    /**
     * Linear scan by extracted key, unlike remove, which searches by comparison; the cost of
     * ids.contains depends on the collection passed.
     */
    public <K> boolean removeById(Collection<K> ids, KeyExtractor<K, T> keyExtractor) {
        Iterator<T> iterator = iterator();
        boolean modified = false;
        while (iterator.hasNext()) {
            T next = iterator.next();
            if (ids.contains(keyExtractor.extractKey(next))) {
                iterator.remove();
                modified = true;
            }
        }
        return modified;
    }

    @Override
    public boolean remove(Object object) {
        if (object == null) {
            return false;
        }
        int index = Collections.binarySearch(this, (T) object);
        if (index >= 0) {
            super.remove(index);
            return true;
        }
        return false;
    }

    @Override
    public SortedUniqueList<T> copy() {
        return new SortedUniqueList<T>(this);
    }

    interface KeyExtractor<K, T> {
        K extractKey(T value);
    }
}
