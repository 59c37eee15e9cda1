/*
 * Carries a status, code and info reply decoded by Moshi from lowercase JSON keys, and makes it a
 * Parcelable so it can cross Android component boundaries.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class BindEmailCodeResultData(
    @Json(name = "status")
    val status: String? = "",
    @Json(name = "code")
    val code: String? = "",
    @Json(name = "info")
    val info: String? = ""
) : Parcelable {
    /**
     * A null field is written as a null string and read back as null, not as the "" constructor
     * default.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(code)
        parcel.writeString(info)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BindEmailCodeResultData> {
        override fun createFromParcel(parcel: Parcel): BindEmailCodeResultData = BindEmailCodeResultData(
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<BindEmailCodeResultData?> = arrayOfNulls(size)
    }
}
