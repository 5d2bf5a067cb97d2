/*
 * Exposes two related collections: items of one type and their containers.
 */
package ru.pelraro.data.cmd.server;

import java.util.Collection;

public interface PairedCollections<T, V> {
    Collection<T> getItems();
    Collection<V> getContainers();
}
