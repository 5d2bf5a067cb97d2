/*
 * Holds a string variable; accepting a visitor hands the stored value to visitString and returns
 * that visitor's result.
 */
package ru.pelraro.logic.markdown.variable;

public class StringVariable extends Variable {

    private final String value;

    public StringVariable(String value) {
        this.value = value;
    }

    @Override
    public <T> T accept(Visitor<T> visitor) throws VariableFormatException {
        return visitor.visitString(value);
    }
}
