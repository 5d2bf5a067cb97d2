/*
 * Integer setting that starts at 0; copyWithName returns a new 0-valued field under the new name
 * and does not carry over the value.
 */
package ru.pelraro.flexsettings.model;

public class IntegerField extends ValueField<Integer> {

    public IntegerField(String name) {
        super(name, 0);
    }

    @Override
    public Field copyWithName(String toWhat) {
        return new IntegerField(toWhat);
    }

    @Override
    public String toString() {
        return "(IntegerField) \"" + getName() + "\" = " + getValue();
    }
}
