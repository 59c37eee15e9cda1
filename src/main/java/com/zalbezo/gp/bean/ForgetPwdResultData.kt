/*
 * Holds a status, code and message result decoded from JSON by Moshi, parceled as three strings in
 * field order.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class ForgetPwdResultData(
    @Json(name = "Status") val status: String? = "",
    @Json(name = "Code") val code: String? = "",
    @Json(name = "message") val message: String? = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(code)
        parcel.writeString(message)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ForgetPwdResultData> {
        /**
         * Reads the strings in the order writeToParcel wrote them; a string written as null comes
         * back null, which the nullable fields allow.
         */
        override fun createFromParcel(parcel: Parcel) = ForgetPwdResultData(
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )
        override fun newArray(size: Int) = arrayOfNulls<ForgetPwdResultData>(size)
    }
}
