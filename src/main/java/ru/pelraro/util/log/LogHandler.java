/*
 * Contract between the background logging thread and each output, such as logcat or files.
 */
package ru.pelraro.util.log;

/**
 * Receives each log event; commit() pushes out whatever the handler still buffers.
 */
public interface LogHandler {
    void log(Event event);

    void commit();
}
