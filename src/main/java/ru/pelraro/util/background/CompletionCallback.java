/*
 * One-shot notification that a background start has been handed off or finished.
 */
package ru.pelraro.util.background;

public interface CompletionCallback {
    void run();
}
