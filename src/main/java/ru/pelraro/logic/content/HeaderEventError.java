/*
 * Names the ways a header or folder refresh can end; isCommandError is true only for ERROR, so
 * CANCELED, NOT_MODIFIED, the access cases and ERROR_RETRY_LIMIT_EXCEEDED all count as not a
 * command error.
 */
package ru.pelraro.logic.content;

/**
 * How a folder or header refresh ended, as the loaders and observers read it from the status of
 * the sync command.
 */
public enum HeaderEventError {
    /** No sync command ran. */
    NULL,
    CANCELED,
    NOT_MODIFIED,
    NO_EXECUTED,
    FOLDER_ACCESS_DENIED,
    IMAP_ACTIVATION_NOT_READY,
    ERROR_RETRY_LIMIT_EXCEEDED,
    ERROR,
    UNDEFINED;

    /**
     * The command itself failed, so running it again may succeed.
     */
    public boolean isCommandError() {
        return this == ERROR;
    }
}
