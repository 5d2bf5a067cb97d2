/*
 * String setting that starts as the empty string; toString quotes the value, and a copy has only
 * the new name.
 */
package ru.pelraro.flexsettings.model;

public class StringField extends ValueField<String> {

    public StringField(String name) {
        super(name, "");
    }

    @Override
    public Field copyWithName(String toWhat) {
        return new StringField(toWhat);
    }

    @Override
    public String toString() {
        return "(StringField) \"" + getName() + "\" = \"" + getValue() + "\"";
    }
}
