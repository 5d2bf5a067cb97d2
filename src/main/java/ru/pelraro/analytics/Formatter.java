/*
 * Converts a value of type T to display text; isCumulative defaults to false.
 */
package ru.pelraro.analytics;

public interface Formatter<T> {

    String format(T input);

    default boolean isCumulative() { return false; }
}
