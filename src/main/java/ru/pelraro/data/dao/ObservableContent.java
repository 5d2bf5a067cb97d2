/*
 * Pairs observe and release to start and stop a ContentObserver's notices.
 */
package ru.pelraro.data.dao;

/**
 * Content that tells its observers when it changes.
 */
public interface ObservableContent {
    void observe(ContentObserver observer);

    void release(ContentObserver observer);
}
