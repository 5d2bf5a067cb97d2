/*
 * Declares a sink for exported rows and a cursor that reads them back. flush and close do nothing
 * by default, so only a sink that buffers or holds a resource has to override them. The cursor has
 * a close of its own, separate from the sink's.
 */
package ru.pelraro.data.cmd.database;

/**
 * Rows a database command exported before changing them (the undo data of an operation): pushed
 * one by one, flushed when the export ends, read back through a cursor in either order.
 */
public interface FolderData {

    void push(MailMessageMove<?> item);

    /**
     * Writes out what push buffered; a sink kept in memory has nothing to write.
     */
    default void flush() {
    }

    CloseableCursor<MailMessageMove<?>> iterator(boolean forward);

    /**
     * Releases what the sink holds; a sink kept in memory holds nothing to release.
     */
    default void close() {
    }

    interface CloseableCursor<E> {
        boolean hasNext();

        E next();

        void close();
    }
}
