/*
 * Carries a bonus's claim code and barcode address and parcels them so Bonus can embed them.
 * barcodeUrl is an alias for barcode.
 */
package ru.pelraro.ui.bonus.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The code a bonus is claimed with, and the address of its barcode picture.
 */
data class PromoCode(val id: Long,
                     val code: String,
                     val barcode: String) : Parcelable {

    val barcodeUrl: String get() = barcode

    /**
     * Reads id, code and barcode in the order writeToParcel writes them. A null string read back
     * fails the non-null assertion.
     */
    private constructor(parcel: Parcel) : this(parcel.readLong(), parcel.readString()!!, parcel.readString()!!)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(code)
        dest.writeString(barcode)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PromoCode> {
            override fun createFromParcel(parcel: Parcel): PromoCode = PromoCode(parcel)
            override fun newArray(size: Int): Array<PromoCode?> = arrayOfNulls(size)
        }
    }
}
