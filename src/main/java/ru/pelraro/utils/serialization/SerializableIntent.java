/*
 * Keeps an Intent through the serializable parent class and rebuilds it by handing Intent.CREATOR
 * to the parent's value(Creator).
 */
package ru.pelraro.utils.serialization;

import android.content.Intent;

/**
 * An Intent that can be kept in a serialized job.
 */
public class SerializableIntent extends SerializableParcelable<Intent> {
    private static final long serialVersionUID = 1L;

    public SerializableIntent(Intent intent) {
        super(intent);
    }

    @Override
    public Intent value() {
        return value(Intent.CREATOR);
    }
}
