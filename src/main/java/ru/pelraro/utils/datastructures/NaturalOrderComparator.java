/*
 * Compares two elements by casting the first to Comparable and calling its compareTo. A first
 * element that is not Comparable fails with ClassCastException.
 */
package ru.pelraro.utils.datastructures;

import java.util.Comparator;

/**
 * Orders Comparable elements by their own compareTo.
 */
public class NaturalOrderComparator<T> implements Comparator<T> {
    @SuppressWarnings("unchecked")
    @Override
    public int compare(T first, T second) {
        return ((Comparable<T>) first).compareTo(second);
    }
}
