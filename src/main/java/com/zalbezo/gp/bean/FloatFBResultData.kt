/*
 * Holds a status, code and message plus a nested info item, decoded from JSON by Moshi and passed
 * between Android components as a Parcelable; writing and reading follow one order, three strings
 * then the item.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class FloatFBResultData(
    @Json(name = "Status") val status: String? = "",
    @Json(name = "Code") val code: String? = "",
    @Json(name = "Msg") val msg: String? = "",
    @Json(name = "info") val info: FloatFBItem
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(code)
        parcel.writeString(msg)
        // The item goes in inline with no type or null marker, so info must be non-null and must
        // be read back by FloatFBItem's creator right after the three strings.
        info.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FloatFBResultData> {
        override fun createFromParcel(parcel: Parcel): FloatFBResultData {
            return FloatFBResultData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                FloatFBItem.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<FloatFBResultData?> {
            return arrayOfNulls(size)
        }
    }
}
