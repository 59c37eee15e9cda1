/*
 * Carries a nullable pair of strings, before and after, that Moshi maps from JSON and that is
 * parcelled as two strings.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class CursorsItem(
    @Json(name = "before") val before: String? = "",
    @Json(name = "after") val after: String? = ""
) : Parcelable {
    /**
     * Reads before and then after, in the order writeToParcel writes them. Swapping either side
     * would exchange the two values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(before)
        parcel.writeString(after)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CursorsItem> {
        override fun createFromParcel(parcel: Parcel): CursorsItem {
            return CursorsItem(parcel)
        }

        override fun newArray(size: Int): Array<CursorsItem?> {
            return arrayOfNulls(size)
        }
    }
}
