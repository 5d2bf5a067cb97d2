/*
 * Converts a Parcelable to a byte array by writing it into a pooled Parcel and marshalling it. It
 * converts back by unmarshalling the bytes into a Parcel and reading them with the type's Creator.
 */
package ru.pelraro.utils.serialization;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Turns a Parcelable into bytes and back, through a Parcel.
 */
public class ParcelableSerializer {

    private ParcelableSerializer() {
    }

    public static byte[] serialize(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            // Recycling in finally returns the Parcel to the pool even when writeToParcel or
            // marshall throws.
            parcel.recycle();
        }
    }

    public static <T extends Parcelable> T deserialize(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the read position at the end of the data, so it is reset to 0
            // before the Creator reads, or nothing would be read.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
