/*
 * A collection filter whose filter step returns its input unchanged and whose identity is its
 * class token alone: two filters built with the same Class compare equal and hash alike, so either
 * one finds the same entry when used as a map key.
 */
package ru.pelraro.data.cmd.database;

import java.util.Collection;

public class ClassKeyedFilter<T> implements CollectionFilter<T> {
    private final Class<T> type;

    public ClassKeyedFilter(Class<T> type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ClassKeyedFilter<?> that = (ClassKeyedFilter<?>) o;

        if (type != null ? !type.equals(that.type) : that.type != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return type != null ? type.hashCode() : 0;
    }

    @Override
    public Collection<T> filter(Collection<T> items) {
        // Returns the very same collection, not a copy.
        return items;
    }
}
