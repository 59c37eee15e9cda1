/*
 * Maps a login response with capitalized or mixed-case JSON keys onto six nullable strings.
 * writeToParcel flattens them into a Parcel in a fixed order, and createFromParcel reads them back
 * by position.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class GoogleLoginResultData(
    @Json(name = "Status") val status: String? = "",
    @Json(name = "Code") val code: String? = "",
    @Json(name = "Msg") val msg: String? = "",
    @Json(name = "isnew") val is_new: String? = "",
    @Json(name = "Sdkuid") val uid: String? = "",
    @Json(name = "eyou_is_bound") val eyou_is_bound: String? = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(code)
        parcel.writeString(msg)
        parcel.writeString(is_new)
        parcel.writeString(uid)
        parcel.writeString(eyou_is_bound)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GoogleLoginResultData> {
        override fun createFromParcel(parcel: Parcel): GoogleLoginResultData {
            // These six readString calls match the six writes in writeToParcel; readString may
            // return null, which the nullable properties accept.
            return GoogleLoginResultData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<GoogleLoginResultData?> {
            return arrayOfNulls(size)
        }
    }
}
