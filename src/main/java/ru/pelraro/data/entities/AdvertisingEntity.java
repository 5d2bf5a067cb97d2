/*
 * Supplies the generated long id that every advertising row class shares and exposes it through
 * Identifier as a boxed Long.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import java.io.Serializable;

/**
 * A row of one of the advertising tables, known by its generated id; the subclasses name the
 * table and add its columns.
 */
public abstract class AdvertisingEntity implements Serializable, Identifier<Long> {

    @DatabaseField(columnName = "id", generatedId = true)
    private long mId;

    @Override
    public Long getId() {
        return mId;
    }

    @Override
    public void setId(Long id) {
        // Unboxes the argument, so the id passed must not be null.
        mId = id;
    }
}
