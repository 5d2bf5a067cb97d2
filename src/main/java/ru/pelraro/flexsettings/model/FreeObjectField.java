/*
 * Object field whose children are created on demand: addField copies the template under the given
 * name and appends the copy to the child list, while the template itself never joins the list.
 */
package ru.pelraro.flexsettings.model;

import java.util.ArrayList;

public class FreeObjectField extends ObjectField {

    private final Field template;

    public FreeObjectField(String name, Field template) {
        super(name, new ArrayList<Field>());
        this.template = template;
    }

    public Field addField(String name) {
        final Field field = template.copyWithName(name);
        // Appended at the end with no re-sort and no duplicate check, so getField returns the
        // earliest child with a repeated name.
        getFields().add(field);
        return field;
    }

    @Override
    public String toString() {
        return "(FreeObjectField) \"" + getName() + "\"";
    }

    @Override
    public Field copyWithName(String toWhat) {
        return null;
    }
}
