/*
 * Holds one bonus offer and lets it travel between Android components as a Parcelable.
 * writeToParcel flattens every field, including the nested PromoCode and Partner, and the private
 * parcel constructor reads them back in exactly the same order. The getters below are second names
 * for the same fields and keep no state of their own.
 */
package ru.pelraro.ui.bonus.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/**
 * A bonus of the bonus programme: a partner's discount with its promo code, picture and dates.
 */
data class Bonus(val shortDescription: String,
                 val longDescription: String,
                 val promoImage: String,
                 val promoCode: PromoCode,
                 val partner: Partner,
                 val dateFrom: Date,
                 val dateTo: Date,
                 val discountPercent: String) : Parcelable {

    /**
     * Each alias returns the field itself, so both names always agree: endDate and expirationDate
     * are both dateTo, and coverPhoto and coverPhotoUrl are both promoImage.
     */
    val company: Partner get() = partner
    val discountDescription: String get() = shortDescription
    val actionDescription: String get() = longDescription
    val coverPhoto: String get() = promoImage
    val coverPhotoUrl: String get() = promoImage
    val startDate: Date get() = dateFrom
    val endDate: Date get() = dateTo
    val expirationDate: Date get() = dateTo
    val discount: String get() = discountPercent

    /**
     * Reads the fields in the order writeToParcel writes them, so a change to one side must be
     * mirrored in the other. The non-null assertions throw if a string or a nested object comes
     * back null.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readParcelable<PromoCode>(PromoCode::class.java.classLoader)!!,
            parcel.readParcelable<Partner>(Partner::class.java.classLoader)!!,
            Date(parcel.readLong()),
            Date(parcel.readLong()),
            parcel.readString()!!)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(shortDescription)
        dest.writeString(longDescription)
        dest.writeString(promoImage)
        dest.writeParcelable(promoCode, flags)
        dest.writeParcelable(partner, flags)
        // Dates travel as epoch milliseconds, so a Date read back equals the one written.
        dest.writeLong(dateFrom.time)
        dest.writeLong(dateTo.time)
        dest.writeString(discountPercent)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Bonus> {
            override fun createFromParcel(parcel: Parcel): Bonus = Bonus(parcel)
            override fun newArray(size: Int): Array<Bonus?> = arrayOfNulls(size)
        }
    }
}
