/*
 * Makes a Parcelable storable through Java serialization by keeping it only as the byte array
 * ParcelableSerializer produces at construction. Subclasses implement value() by passing their
 * Creator to the protected value(creator), which rebuilds the object from those bytes on each
 * call; hashCode and equals compare the rebuilt objects.
 */
package ru.pelraro.utils.serialization;

import android.os.Parcelable;

import java.io.Serializable;

public abstract class SerializableParcelable<T extends Parcelable> implements Serializable {
    private final byte[] mSerializedObject;

    public SerializableParcelable(T parcelable) {
        mSerializedObject = ParcelableSerializer.serialize(parcelable);
    }

    protected T value(Parcelable.Creator<T> creator) {
        return ParcelableSerializer.deserialize(mSerializedObject, creator);
    }

    public abstract T value();

    @Override
    public int hashCode() {
        //noinspection ConstantConditions
        return value().hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        //noinspection unchecked
        SerializableParcelable<T> that = (SerializableParcelable<T>) other;

        //noinspection ConstantConditions
        return value().equals(that.value());
    }
}
