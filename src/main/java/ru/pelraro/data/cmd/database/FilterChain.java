/*
 * Applies a list of collection filters in order, each filter receiving the previous one's output.
 */
package ru.pelraro.data.cmd.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FilterChain<T> implements CollectionFilter<T> {
    private final List<CollectionFilter<T>> filters = new ArrayList<CollectionFilter<T>>();

    public static <T> FilterChain<T> create() {
        return new FilterChain<T>();
    }

    public static <T> FilterChain<T> of(CollectionFilter<T>... filters) {
        FilterChain<T> fc = new FilterChain<T>();
        fc.filters.addAll(Arrays.asList(filters));
        return fc;
    }

    public void add(CollectionFilter<T> f) {
        filters.add(f);
    }

    @Override
    public Collection<T> filter(Collection<T> items) {
        // With no filters the input collection itself is returned. With filters A then B the
        // result is B(A(items)).
        Collection<T> current = items;
        for (CollectionFilter<T> filter : filters) {
            current = filter.filter(current);
        }

        return current;
    }
}
