/*
 * Holds a status, code and info result decoded by Moshi and makes it a Parcelable, with three
 * strings written and read in constructor order.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class CheckEmailResultData(
    @Json(name = "status")
    val status: String? = "",
    @Json(name = "code")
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

    companion object CREATOR : Parcelable.Creator<CheckEmailResultData> {
        /**
         * Reads status, code and info in the order they were written. Each readString may return
         * null, which the nullable properties accept.
         */
        override fun createFromParcel(parcel: Parcel): CheckEmailResultData = CheckEmailResultData(
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<CheckEmailResultData?> = arrayOfNulls(size)
    }
}
