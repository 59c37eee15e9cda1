/*
 * Carries the reply to an email code request, read by Moshi from the lowercase keys status, code,
 * token and info, and passed between Android components as a Parcelable.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class GetEmailCodeResultData(
    @Json(name = "status") val status: String? = "",
    @Json(name = "code") val code: String? = "",
    @Json(name = "token") val token: String? = "",
    @Json(name = "info") val info: String? = ""
) : Parcelable {

    /**
     * Writes the four fields in constructor order, and createFromParcel reads them back in that
     * same order; a null field stays null rather than taking the empty default.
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

    companion object CREATOR : Parcelable.Creator<GetEmailCodeResultData> {
        override fun createFromParcel(parcel: Parcel): GetEmailCodeResultData {
            return GetEmailCodeResultData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<GetEmailCodeResultData?> {
            return arrayOfNulls(size)
        }
    }
}
