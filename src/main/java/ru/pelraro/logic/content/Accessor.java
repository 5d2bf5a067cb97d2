package ru.pelraro.logic.content;

/**
 * Bunch of related accessible data accessors.
 *
 */
public interface Accessor {

    /**
     * Runs the accessors against the given checker. A failed check throws AccessibilityException.
     */
    void access(AccessCallBackHolder checker) throws AccessibilityException;
}
