/*
 * Keeps a Bundle through the serializable parent class and rebuilds it by handing Bundle.CREATOR
 * to the parent's value(Creator).
 */
package ru.pelraro.utils.serialization;

import android.os.Bundle;

/**
 * A Bundle that can be kept in a serialized job.
 */
public class SerializableBundle extends SerializableParcelable<Bundle> {
    private static final long serialVersionUID = 1L;

    public SerializableBundle(Bundle bundle) {
        super(bundle);
    }

    @Override
    public Bundle value() {
        return value(Bundle.CREATOR);
    }
}
