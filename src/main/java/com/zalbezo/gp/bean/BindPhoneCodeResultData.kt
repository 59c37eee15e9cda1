/*
 * Carries a status, code and info reply decoded by Moshi, and makes it a Parcelable by writing and
 * reading its three strings in constructor order.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * The status and code keys are capitalized in the JSON, unlike info, and Moshi matches key names
 * exactly.
 */
data class BindPhoneCodeResultData(
    @Json(name = "Status")
    val status: String? = "",
    @Json(name = "Code")
    val code: String? = "",
    @Json(name = "info")
    val info: String? = ""
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(code)
        parcel.writeString(info)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BindPhoneCodeResultData> {
        override fun createFromParcel(parcel: Parcel): BindPhoneCodeResultData = BindPhoneCodeResultData(
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<BindPhoneCodeResultData?> = arrayOfNulls(size)
    }
}
