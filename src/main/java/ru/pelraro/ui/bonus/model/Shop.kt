/*
 * Holds one shop of a partner and parcels it, so Partner can write its shop list as a typed list.
 * shortAddress, longAddress and workingHours are aliases of the three fields.
 */
package ru.pelraro.ui.bonus.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A shop of a bonus partner: its address in short and in full, and its opening hours.
 */
data class Shop(val address: String,
                val addressDetails: String,
                val openingHours: String) : Parcelable {

    val shortAddress: String get() = address
    val longAddress: String get() = addressDetails
    val workingHours: String get() = openingHours

    /**
     * The three strings are read in the order writeToParcel writes them. Swapping the order on
     * either side would silently mix up the addresses and the hours.
     */
    private constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(address)
        dest.writeString(addressDetails)
        dest.writeString(openingHours)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Shop> {
            override fun createFromParcel(parcel: Parcel): Shop = Shop(parcel)
            override fun newArray(size: Int): Array<Shop?> = arrayOfNulls(size)
        }
    }
}
