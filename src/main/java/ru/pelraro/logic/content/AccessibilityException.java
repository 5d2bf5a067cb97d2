/*
 * Defines a checked exception for operations blocked by an unmet access precondition; its four
 * constructors mirror those of Exception, so a cause can be chained.
 */
package ru.pelraro.logic.content;

/**
 * Thrown when an operation may not run yet: the account is not authorized, the pin is not
 * entered, a permission or folder is not granted, or the data manager is not ready. The access
 * processors catch it and resolve the cause.
 */
public class AccessibilityException extends Exception {

    /**
     * Declared explicitly so the serialized form does not depend on a computed default id.
     */
    private static final long serialVersionUID = 1L;

    public AccessibilityException() {
        super();
    }

    public AccessibilityException(String detailMessage) {
        super(detailMessage);
    }

    public AccessibilityException(Throwable cause) {
        super(cause);
    }

    public AccessibilityException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
