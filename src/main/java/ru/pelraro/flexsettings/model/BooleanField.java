/*
 * Boolean setting that starts as false; copyWithName returns a new false-valued field under the
 * new name and carries over neither the value nor the changed flag.
 */
package ru.pelraro.flexsettings.model;

public class BooleanField extends ValueField<Boolean> {

    public BooleanField(String name) {
        super(name, false);
    }

    @Override
    public Field copyWithName(String toWhat) {
        return new BooleanField(toWhat);
    }

    @Override
    public String toString() {
        return "(BooleanField) \"" + getName() + "\" = " + getValue();
    }
}
