/*
 * Defines a checked exception carrying only a message, raised when a file cannot be written to
 * external storage.
 */
package ru.pelraro.logic.content;

/**
 * External storage is missing or not writable, so a file cannot be placed there.
 */
public class ExternalStorageUnavailableException extends Exception {

    private static final long serialVersionUID = 1L;

    public ExternalStorageUnavailableException(String message) {
        super(message);
    }
}
