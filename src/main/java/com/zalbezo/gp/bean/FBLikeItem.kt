/*
 * Holds one like entry as six nullable strings that Moshi fills from JSON keys and that an Android
 * Parcel can carry between components; writeToParcel and Creator.createFromParcel must walk the
 * fields in the same order.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class FBLikeItem(
    @Json(name = "id") val id: String? = "",
    @Json(name = "logo") val logo: String? = "",
    @Json(name = "likenumber") val likenumber: String? = "",
    @Json(name = "complete") val complete: String? = "",
    @Json(name = "title") val title: String? = "",
    @Json(name = "comtent") val content: String? = ""
) : Parcelable {
    /**
     * Writes all six fields in declaration order; a null field is written as null and comes back
     * as null, not as the empty-string default.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(logo)
        out.writeString(likenumber)
        out.writeString(complete)
        out.writeString(title)
        out.writeString(content)
    }
    override fun describeContents(): Int {
        return 0
    }
    class Creator : Parcelable.Creator<FBLikeItem> {
        override fun createFromParcel(parcel: Parcel): FBLikeItem {
            // Reads by position, so each readString fills the constructor slot that matches its
            // write; reordering either side shifts every later field.
            return FBLikeItem(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
            )
        }
        override fun newArray(size: Int): Array<FBLikeItem?> {
            return arrayOfNulls(size)
        }
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FBLikeItem> = Creator()
    }
}
