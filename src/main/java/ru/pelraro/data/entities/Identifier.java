/*
 * Lets callers read and replace an entity's comparable id value.
 */
package ru.pelraro.data.entities;

/**
 * An entity known by an id of type T.
 */
public interface Identifier<T extends Comparable<T>> {
    T getId();

    void setId(T id);
}
