/*
 * Holds a status, code and message that Moshi reads from JSON keys of the same names, and lets the
 * object be passed between Android components as a Parcel.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class GoogleCallbackResultData(
    @Json(name = "status") val status: String? = "",
    @Json(name = "code") val code: String? = "",
    @Json(name = "message") val message: String? = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Strings are written in constructor order, and createFromParcel reads them back by
        // position, so both lists must change together.
        parcel.writeString(status)
        parcel.writeString(code)
        parcel.writeString(message)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GoogleCallbackResultData> {
        override fun createFromParcel(parcel: Parcel): GoogleCallbackResultData {
            return GoogleCallbackResultData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<GoogleCallbackResultData?> {
            return arrayOfNulls(size)
        }
    }
}
