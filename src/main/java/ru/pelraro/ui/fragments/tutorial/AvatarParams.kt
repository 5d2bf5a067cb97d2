/*
 * Parcelable value holding an optional screen point and an avatar size, so both can travel inside
 * a Bundle or Intent. writeToParcel writes the location first and the size second, and the Parcel
 * constructor reads them back in that same order, so the two must be changed together. The enum is
 * stored through Java serialization. equals and hashCode use both fields, and a null location
 * hashes as 0.
 */
package ru.pelraro.ui.fragments.tutorial

import android.graphics.Point
import android.os.Parcel
import android.os.Parcelable

class AvatarParams(val location: Point?,
                   val avatarsSize: AvatarsSize) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readParcelable<Point>(Point::class.java.classLoader),
            parcel.readSerializable() as AvatarsSize) {
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(location, flags)
        out.writeSerializable(avatarsSize)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AvatarParams) return false

        if (location != other.location) return false
        if (avatarsSize != other.avatarsSize) return false

        return true
    }

    override fun hashCode(): Int {
        var result = location?.hashCode() ?: 0
        result = 31 * result + avatarsSize.hashCode()
        return result
    }

    override fun toString(): String {
        return "AvatarParams(location=$location, avatarsSize=$avatarsSize)"
    }

    companion object CREATOR : Parcelable.Creator<AvatarParams> {
        override fun createFromParcel(parcel: Parcel): AvatarParams {
            return AvatarParams(parcel)
        }

        override fun newArray(count: Int): Array<AvatarParams?> {
            return arrayOfNulls(count)
        }
    }
}
