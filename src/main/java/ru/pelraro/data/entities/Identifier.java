package ru.pelraro.data.entities;

/**
 * An entity known by an id of type T.
 */
public interface Identifier<T> {
    T getId();

    void setId(T id);
}
