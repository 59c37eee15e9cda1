/*
 * Holds the status, code, token and userid strings that Moshi maps from JSON, and lets the object
 * be passed between Android components as a Parcelable, with CREATOR rebuilding it from a Parcel.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class CustomerTokenData(
    @Json(name = "status") val status: String? = "",
    @Json(name = "code") val code: String? = "",
    @Json(name = "token") val token: String? = "",
    @Json(name = "userid") val userid: String? = ""
) : Parcelable{
    /**
     * The arguments are read by position in the order writeToParcel writes them: status, code,
     * token, userid. A null that was written is read back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(code)
        parcel.writeString(token)
        parcel.writeString(userid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CustomerTokenData> {
        override fun createFromParcel(parcel: Parcel): CustomerTokenData {
            return CustomerTokenData(parcel)
        }

        override fun newArray(size: Int): Array<CustomerTokenData?> {
            return arrayOfNulls(size)
        }
    }
}
