/*
 * Setting with no value: its Void value is always null, a copy keeps only the new name, and
 * toString prints the name alone.
 */
package ru.pelraro.flexsettings.model;

public class EmptyField extends ValueField<Void> {

    public EmptyField(String name) {
        super(name, null);
    }

    @Override
    public Field copyWithName(String toWhat) {
        return new EmptyField(toWhat);
    }

    @Override
    public String toString() {
        return "(EmptyField) \"" + getName() + "\"";
    }
}
