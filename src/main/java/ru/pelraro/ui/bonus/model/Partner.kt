/*
 * Describes the company behind a bonus and parcels it so Bonus can embed it. name and avatarUrl
 * are aliases of shortDescription and logo.
 */
package ru.pelraro.ui.bonus.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The company that gives a bonus: its logo, its name and its shops.
 */
data class Partner(val logo: String,
                   val shops: MutableList<Shop>,
                   val shortDescription: String) : Parcelable {

    val name: String get() = shortDescription
    val avatarUrl: String get() = logo

    /**
     * Reads the logo, the shop list and the description in the order writeToParcel writes them.
     * The shops are rebuilt through Shop.CREATOR and copied into a MutableList to match the
     * constructor's type.
     */
    private constructor(parcel: Parcel) : this(parcel.readString()!!,
            parcel.createTypedArrayList(Shop.CREATOR)!!.toMutableList(), parcel.readString()!!)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(logo)
        dest.writeTypedList(shops)
        dest.writeString(shortDescription)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Partner> {
            override fun createFromParcel(parcel: Parcel): Partner = Partner(parcel)
            override fun newArray(size: Int): Array<Partner?> = arrayOfNulls(size)
        }
    }
}
