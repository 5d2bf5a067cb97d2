/*
 * Holder for a single long time value that can be read and replaced.
 */
package ru.pelraro.serverapi;

public interface Timestamp {
    long getTime();
    void setTime(long time);
}
