/*
 * Lists bar positions; the only one is the toolbar of messages within a thread.
 */
package ru.pelraro.logic.content;

public enum BarPlace {
    MESSAGES_IN_THREAD_TOOLBAR
}
