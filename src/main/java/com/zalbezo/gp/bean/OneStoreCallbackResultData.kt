/*
 * Holds the status, code and message of a response that Moshi decodes from JSON, with no data
 * payload. It is Parcelable so it can be passed between Android components.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class OneStoreCallbackResultData(
    @Json(name = "status") val status: String? = "",
    @Json(name = "code") val code: String? = "",
    @Json(name = "message") val message: String? = ""
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order here is status, code, message; createFromParcel reads the same three strings in
     * the same order, so the two must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(code)
        parcel.writeString(message)
    }

    class Creator : Parcelable.Creator<OneStoreCallbackResultData> {
        override fun createFromParcel(parcel: Parcel): OneStoreCallbackResultData {
            return OneStoreCallbackResultData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<OneStoreCallbackResultData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OneStoreCallbackResultData> = Creator()
    }

}
