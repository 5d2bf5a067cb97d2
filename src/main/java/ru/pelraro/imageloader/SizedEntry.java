/*
 * Exposes the size and timestamp of an entry.
 */
package ru.pelraro.imageloader;

public interface SizedEntry {
    int getSize();

    long getTimestamp();
}
