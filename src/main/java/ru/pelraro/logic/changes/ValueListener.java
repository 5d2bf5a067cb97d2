/*
 * Adapter that hands a cached value to the matching callback of a listener of type L.
 */
package ru.pelraro.logic.changes;

public interface ValueListener<V, L> {
    void onValueChanged(L listener, V value);
}
