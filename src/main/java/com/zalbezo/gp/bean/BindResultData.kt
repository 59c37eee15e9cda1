/*
 * Holds a status, code and message result decoded by Moshi and makes it a Parcelable, writing
 * three strings that createFromParcel reads back by position.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class BindResultData(
    @Json(name = "status")
    val status: String? = "",
    @Json(name = "code")
    val code: String? = "",
    @Json(name = "message")
    val message: String? = ""
) : Parcelable {
    /**
     * Keep this order in step with createFromParcel (status, code, message), because the parcel
     * stores no field names.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(code)
        parcel.writeString(message)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BindResultData> {
        override fun createFromParcel(parcel: Parcel): BindResultData = BindResultData(
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<BindResultData?> = arrayOfNulls(size)
    }
}
