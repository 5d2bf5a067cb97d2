/*
 * Extends the paired item and container collections with a counters-only flag and a server
 * last-modified time.
 */
package ru.pelraro.data.cmd.server;

public interface ExpiringCollections<T, V> extends PairedCollections<T, V> {
    boolean isCountersUpdateOnly();

    long getServerLastModified();
}
