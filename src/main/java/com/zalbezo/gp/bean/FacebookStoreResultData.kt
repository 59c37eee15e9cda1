/*
 * Carries the Status, Code and Msg values read from JSON through Moshi's @Json names and copies
 * them through a Parcel as three strings in declaration order.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class FacebookStoreResultData(
    @Json(name = "Status") val status: String? = "",
    @Json(name = "Code") val code: String? = "",
    @Json(name = "Msg") val msg: String? = ""
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(code)
        parcel.writeString(msg)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FacebookStoreResultData> {
        override fun createFromParcel(parcel: Parcel): FacebookStoreResultData {
            // Constructor arguments are filled by position from the reads, so they come back as
            // status, code and msg only while writeToParcel keeps that order.
            return FacebookStoreResultData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<FacebookStoreResultData?> {
            return arrayOfNulls(size)
        }
    }
}
