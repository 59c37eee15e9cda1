/*
 * Holds ten nullable strings that Moshi maps from JSON keys of the same names, and lets the object
 * be passed between Android components as a Parcelable. The Parcel constructor reads the strings
 * back in the same order that writeToParcel writes them. The CREATOR companion is how Parcel code
 * and CountrySelectList rebuild an item.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class CountrySelectItem(
    @Json(name = "enKey") val enKey: String? = "",
    @Json(name = "zhKey") val zhKey: String? = "",
    @Json(name = "thKey") val thKey: String? = "",
    @Json(name = "ruKey") val ruKey: String? = "",
    @Json(name = "ptKey") val ptKey: String? = "",
    @Json(name = "idKey") val idKey: String? = "",
    @Json(name = "esKey") val esKey: String? = "",
    @Json(name = "arKey") val arKey: String? = "",
    @Json(name = "shKey") val shKey: String? = "",
    @Json(name = "codeKey") val codeKey: String? = ""
) : Parcelable {
    /**
     * Each readString call takes the next value by position, so this argument order must match the
     * writes in writeToParcel exactly. A null that was written comes back as null, not as the
     * empty-string default.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(enKey)
        parcel.writeString(zhKey)
        parcel.writeString(thKey)
        parcel.writeString(ruKey)
        parcel.writeString(ptKey)
        parcel.writeString(idKey)
        parcel.writeString(esKey)
        parcel.writeString(arKey)
        parcel.writeString(shKey)
        parcel.writeString(codeKey)
    }

    /**
     * Returning zero reports that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CountrySelectItem> {
        override fun createFromParcel(parcel: Parcel): CountrySelectItem {
            return CountrySelectItem(parcel)
        }

        override fun newArray(size: Int): Array<CountrySelectItem?> {
            return arrayOfNulls(size)
        }
    }
}
