/*
 * Holds a login response that Moshi decodes from the JSON keys status, code, message and data, and
 * lets it travel through an Android Parcel. The three strings are written first and the nested
 * LoginResultItem after them, and Creator reads them back in that same order.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class LoginResultData(
    @Json(name = "status") val status: String? = "",
    @Json(name = "code") val code: String? = "",
    @Json(name = "message") val message: String? = "",
    @Json(name = "data") val data: LoginResultItem
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(code)
        parcel.writeString(message)
        // The item writes its fields straight into this parcel, so createFromParcel must read the
        // three strings before LoginResultItem.CREATOR.
        data.writeToParcel(parcel, flags)
    }

    class Creator : Parcelable.Creator<LoginResultData> {
        override fun createFromParcel(parcel: Parcel): LoginResultData {
            return LoginResultData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                LoginResultItem.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<LoginResultData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginResultData> = Creator()
    }

}
