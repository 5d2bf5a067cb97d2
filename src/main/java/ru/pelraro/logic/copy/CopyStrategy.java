/*
 * Pluggable copying, equality, hashing and string form for values of one type.
 */
package ru.pelraro.logic.copy;

public interface CopyStrategy<T> {

    T copy(T other);

    boolean isEqual(T o1, T o2);

    int hashOf(T obj);

    String stringOf(T obj);
}
