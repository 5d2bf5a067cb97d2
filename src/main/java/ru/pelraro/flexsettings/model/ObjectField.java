/*
 * Field that owns a list of child fields, sorts it by name once at construction, and finds
 * children by exact name.
 */
package ru.pelraro.flexsettings.model;

import java.util.Collections;
import java.util.List;

public abstract class ObjectField extends Field {

    private final List<Field> fields;

    protected ObjectField(String name, List<Field> fields) {
        super(name);
        // Sorts the caller's list in place, so the caller sees the new order; the list must
        // support set, which Arrays.asList does.
        Collections.sort(fields);
        this.fields = fields;
    }

    /**
     * Returns the live list, so changes made through it affect this field.
     */
    public List<Field> getFields() {
        return fields;
    }

    public Field getField(String name) {
        for (Field field : fields) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        // A missing name throws rather than returning null, so callers must know the name exists.
        throw new IllegalStateException("field '" + name + "' absent in field " + getName());
    }
}
