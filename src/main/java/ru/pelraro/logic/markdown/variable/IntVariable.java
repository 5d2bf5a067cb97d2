/*
 * Holds an int variable; accepting a visitor hands the stored value to visitInt and returns that
 * visitor's result.
 */
package ru.pelraro.logic.markdown.variable;

public class IntVariable extends Variable {

    private final int value;

    public IntVariable(int value) {
        this.value = value;
    }

    @Override
    public <T> T accept(Visitor<T> visitor) throws VariableFormatException {
        return visitor.visitInt(value);
    }
}
