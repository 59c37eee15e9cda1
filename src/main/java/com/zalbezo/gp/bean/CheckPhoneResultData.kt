/*
 * Holds a status, code and info result decoded by Moshi from lowercase keys, and makes it a
 * Parcelable stored as three strings in constructor order.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class CheckPhoneResultData(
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

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CheckPhoneResultData> {
        override fun createFromParcel(parcel: Parcel): CheckPhoneResultData = CheckPhoneResultData(
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        /**
         * Returns an all-null array of the requested size for the framework to fill with
         * unparceled items.
         */
        override fun newArray(size: Int): Array<CheckPhoneResultData?> = arrayOfNulls(size)
    }
}
