/*
 * Subclass of ExecutionException, so callers catching ExecutionException from get also catch
 * cancellation.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.ExecutionException;

/**
 * Thrown by get of a future that was cancelled before it produced a result.
 */
public class CancelledException extends ExecutionException {

    public CancelledException(Throwable cause) {
        super(cause);
    }

    public CancelledException(String message) {
        super(message);
    }
}
