/*
 * Declares one operation: copy the stored fields of source onto target, both of type T.
 */
package ru.pelraro.logic.content;

/**
 * An entity that can copy its stored fields from one instance onto another of its kind.
 */
public interface Mappable<T> {

    void mapFrom(T source, T target);
}
