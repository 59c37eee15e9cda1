/*
 * Carries the reply to a phone code request as a Parcelable; Moshi maps the capitalized keys
 * Status and Code but the lowercase token and info, so the JSON must use that exact casing.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class GetPhoneCodeResultData(
    @Json(name = "Status") val status: String? = "",
    @Json(name = "Code") val code: String? = "",
    @Json(name = "token") val token: String? = "",
    @Json(name = "info") val info: String? = ""
) : Parcelable {

    /**
     * The write order here must match the reads in createFromParcel; swapping two writes would
     * silently swap their values, since all four are strings.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(code)
        parcel.writeString(token)
        parcel.writeString(info)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GetPhoneCodeResultData> {
        override fun createFromParcel(parcel: Parcel): GetPhoneCodeResultData {
            return GetPhoneCodeResultData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<GetPhoneCodeResultData?> {
            return arrayOfNulls(size)
        }
    }
}
