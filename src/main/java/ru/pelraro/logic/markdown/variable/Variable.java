/*
 * Base of typed variables using a visitor: each subclass calls the one Visitor method matching its
 * type, letting callers produce typed results.
 */
package ru.pelraro.logic.markdown.variable;

public abstract class Variable {

    public interface Visitor<T> {

        T visitInt(int value) throws VariableFormatException;

        T visitString(String value) throws VariableFormatException;

        T visitBoolean(boolean value) throws VariableFormatException;
    }

    public abstract <T> T accept(Visitor<T> visitor) throws VariableFormatException;
}
