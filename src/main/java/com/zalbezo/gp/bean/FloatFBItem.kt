/*
 * Holds the sharepic, content and url strings of a JSON object and makes them Parcelable by
 * writing all three in order and reading them back into the constructor in that same order.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * Each field defaults to an empty string but may be null, and a null is written and read back as
 * null.
 */
data class FloatFBItem(
    @Json(name = "sharepic") val sharepic: String? = "",
    @Json(name = "content") val content: String? = "",
    @Json(name = "url") val url: String? = ""
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sharepic)
        parcel.writeString(content)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FloatFBItem> {
        override fun createFromParcel(parcel: Parcel): FloatFBItem {
            return FloatFBItem(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<FloatFBItem?> {
            return arrayOfNulls(size)
        }
    }
}
