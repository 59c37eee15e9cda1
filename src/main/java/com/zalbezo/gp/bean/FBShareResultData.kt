/*
 * Holds a thirteen-string result decoded from JSON, with Moshi mapping each upper- or lower-case
 * JSON key through its @Json name, and lets the object travel in an Android Parcel. writeToParcel
 * writes the properties in declaration order, and CREATOR rebuilds them by passing its reads to
 * the constructor by position, so the two must list fields in the same order.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * Every property is a nullable String that defaults to an empty string; a null survives the Parcel
 * round trip because writeString and readString carry null.
 */
data class FBShareResultData(
    @Json(name = "Status") val status: String? = "",
    @Json(name = "Code") val code: String? = "",
    @Json(name = "Msg") val msg: String? = "",
    @Json(name = "info") val info: String? = "",
    @Json(name = "id") val id: String? = "",
    @Json(name = "title") val title: String? = "",
    @Json(name = "atitle") val atitle: String? = "",
    @Json(name = "shareExplain") val shareExplain: String? = "",
    @Json(name = "comtent") val comtent: String? = "",
    @Json(name = "sharepic") val sharepic: String? = "",
    @Json(name = "sharelogo") val sharelogo: String? = "",
    @Json(name = "isend") val isend: String? = "",
    @Json(name = "sharelink") val sharelink: String? = ""
): Parcelable {
    /**
     * Fields are written back to back with no tags, so adding, removing or reordering a property
     * needs the same change in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(code)
        parcel.writeString(msg)
        parcel.writeString(info)
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(atitle)
        parcel.writeString(shareExplain)
        parcel.writeString(comtent)
        parcel.writeString(sharepic)
        parcel.writeString(sharelogo)
        parcel.writeString(isend)
        parcel.writeString(sharelink)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android's
     * Parcelable lookup expects.
     */
    companion object CREATOR : Parcelable.Creator<FBShareResultData> {
        override fun createFromParcel(parcel: Parcel): FBShareResultData {
            return FBShareResultData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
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
            )
        }

        override fun newArray(size: Int): Array<FBShareResultData?> {
            return arrayOfNulls(size)
        }
    }
}
