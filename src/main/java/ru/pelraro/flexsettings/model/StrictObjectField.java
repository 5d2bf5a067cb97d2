/*
 * Object field with a fixed set of children passed to the constructor; Arrays.asList gives a
 * fixed-size list, so add or remove through getFields throws UnsupportedOperationException.
 */
package ru.pelraro.flexsettings.model;

import java.util.Arrays;

public class StrictObjectField extends ObjectField {

    public StrictObjectField(String name, Field... fields) {
        super(name, Arrays.asList(fields));
    }

    @Override
    public String toString() {
        return "(StrictObjectField) \"" + getName() + "\"";
    }

    @Override
    public Field copyWithName(String toWhat) {
        return null;
    }
}
