/*
 * Generic helpers that build new lists or maps and leave their inputs unchanged. split and group
 * take a callback, Condition or Grouper, and call it for each item in the collection's iteration
 * order.
 */
package ru.pelraro.utils;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collection helpers: emptiness, merging, splitting by a condition and grouping by a key.
 */
public final class CollectionUtils2 {

    private CollectionUtils2() {
    }

    /**
     * Decides which side of split each item goes to.
     */
    public interface Condition<T> {
        boolean matches(T item);
    }

    /**
     * Gives group the key to file an item under and the value stored for it; each is asked once
     * per item.
     */
    public interface Grouper<T, K, V> {
        K getKey(T item);

        V getValue(T item);
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    /**
     * The items of the first collection followed by those of the second; null counts as empty.
     */
    public static <T> Collection<T> merge(Collection<? extends T> first, Collection<? extends T> second) {
        // Always a new list, even when both inputs are empty or null, e.g. [a] and null give [a].
        List<T> result = new ArrayList<>();
        if (first != null) {
            result.addAll(first);
        }
        if (second != null) {
            result.addAll(second);
        }
        return result;
    }

    /**
     * First: the items that match the condition; second: the others. Order is kept.
     */
    public static <T> Pair<Collection<T>, Collection<T>> split(Collection<T> items, Condition<? super T> condition) {
        Collection<T> matching = new ArrayList<>();
        Collection<T> other = new ArrayList<>();
        // items must not be null, and the condition is asked exactly once per item.
        for (T item : items) {
            if (condition.matches(item)) {
                matching.add(item);
            } else {
                other.add(item);
            }
        }
        return new Pair<>(matching, other);
    }

    /**
     * The values of the items listed under their keys, keys in the order first seen.
     */
    public static <T, K, V> Map<K, List<V>> group(Collection<T> items, Grouper<? super T, K, V> grouper) {
        // LinkedHashMap keeps the order in which keys are first seen, and a null key is grouped
        // like any other. For example, a1, b2, a3 keyed by letter give {a=[1, 3], b=[2]}.
        Map<K, List<V>> result = new LinkedHashMap<>();
        for (T item : items) {
            K key = grouper.getKey(item);
            List<V> values = result.get(key);
            if (values == null) {
                values = new ArrayList<>();
                result.put(key, values);
            }
            values.add(grouper.getValue(item));
        }
        return result;
    }
}
