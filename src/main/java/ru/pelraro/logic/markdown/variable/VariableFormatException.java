/*
 * A checked exception that carries only a message. Callers converting a variable value must catch
 * or declare it.
 */
package ru.pelraro.logic.markdown.variable;

/**
 * A variable value that cannot be turned into the text or the type asked for.
 */
public class VariableFormatException extends Exception {
    private static final long serialVersionUID = 1L;

    public VariableFormatException(String message) {
        super(message);
    }
}
