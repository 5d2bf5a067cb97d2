/*
 * Holds a boolean variable; accepting a visitor hands the stored value to visitBoolean and returns
 * that visitor's result.
 */
package ru.pelraro.logic.markdown.variable;

public class BooleanVariable extends Variable {

    private final boolean value;

    public BooleanVariable(boolean value) {
        this.value = value;
    }

    @Override
    public <T> T accept(Visitor<T> visitor) throws VariableFormatException {
        return visitor.visitBoolean(value);
    }
}
