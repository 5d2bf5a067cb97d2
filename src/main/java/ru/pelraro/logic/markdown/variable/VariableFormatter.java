/*
 * Converts variables to text: visit methods delegate to public format methods, so int 42 becomes
 * "42", booleans become "true" or "false", strings pass through.
 */
package ru.pelraro.logic.markdown.variable;

public class VariableFormatter implements Variable.Visitor<String> {

    @Override
    public String visitInt(int value) throws VariableFormatException {
        return formatInt(value);
    }

    @Override
    public String visitString(String value) throws VariableFormatException {
        return formatString(value);
    }

    @Override
    public String visitBoolean(boolean value) throws VariableFormatException {
        return formatBoolean(value);
    }

    /**
     * The format methods can also be called directly, bypassing the visitor.
     */
    public String formatInt(int value) {
        return Integer.toString(value);
    }

    public String formatBoolean(boolean value) throws VariableFormatException {
        return Boolean.toString(value);
    }

    public String formatString(String value) {
        return value;
    }
}
