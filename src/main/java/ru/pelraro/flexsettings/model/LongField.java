/*
 * Long setting that starts at 0L; copyWithName returns a new field under the new name and does not
 * carry over the value.
 */
package ru.pelraro.flexsettings.model;

public class LongField extends ValueField<Long> {

    public LongField(String name) {
        super(name, 0L);
    }

    @Override
    public Field copyWithName(String toWhat) {
        return new LongField(toWhat);
    }

    @Override
    public String toString() {
        return "(LongField) \"" + getName() + "\" = " + getValue();
    }
}
