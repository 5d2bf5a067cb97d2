/*
 * A checked exception that wraps the cause of a failed transfer and keeps the entity class. Its
 * message is "Transfer failed for " followed by the class's simple name.
 */
package ru.pelraro.logic.shrink;

/**
 * A failed copy of one entity's table into the swap database; names the entity class that failed.
 */
public class TransferException extends Exception {
    private static final long serialVersionUID = 1L;

    private final Class<?> classFailed;

    public TransferException(Class<?> classFailed, Throwable cause) {
        super("Transfer failed for " + classFailed.getSimpleName(), cause);
        this.classFailed = classFailed;
    }

    public Class<?> getClassFailed() {
        return classFailed;
    }
}
