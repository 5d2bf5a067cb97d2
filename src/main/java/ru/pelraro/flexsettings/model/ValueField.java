/*
 * Holds one mutable value of type T, starting from the default the subclass passes in; setValue
 * does not call markChanged, so callers must set the flag themselves.
 */
package ru.pelraro.flexsettings.model;

public abstract class ValueField<T> extends Field {

    private T value;

    public ValueField(String name, T defaultValue) {
        super(name);
        value = defaultValue;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
