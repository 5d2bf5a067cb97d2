/*
 * A single update call with no arguments or result; implementations decide what to change.
 */
package ru.pelraro.util.push;

/**
 * Brings the push registration in line with the transport's availability and the accounts.
 */
public interface PushUpdater {
    void update();
}
