/*
 * Callers must use the returned collection, not the argument passed in.
 */
package ru.pelraro.data.cmd.database;

import java.util.Collection;

/**
 * Each call may return a new collection or the one it was given.
 */
public interface CollectionFilter<T> {

    Collection<T> filter(Collection<T> items);
}
