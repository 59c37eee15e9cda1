/*
 * Holds the status, code and message strings of a subscription order response and makes them
 * Parcelable. writeToParcel and the Creator use one fixed order (status, then code, then message),
 * so each string is restored to its own field.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * OneStore subscribe order result data.
 *
 */
data class OneStoreSubsOrderResultData(@Json(name = "status")
                                       val status: String? = "",
                                       @Json(name = "code")
                                       val code: String? = "",
                                       @Json(name = "message")
                                       val message: String? = ""): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // This order is the parcel layout. createFromParcel reads by position, so reordering or
        // adding a write needs the same change in the Creator.
        out.writeString(status)
        out.writeString(code)
        out.writeString(message)
    }

    class Creator : Parcelable.Creator<OneStoreSubsOrderResultData>{
        override fun createFromParcel(parcel: Parcel): OneStoreSubsOrderResultData {
            return OneStoreSubsOrderResultData(parcel.readString(),parcel.readString(),parcel.readString())
        }

        override fun newArray(size: Int): Array<OneStoreSubsOrderResultData?> {
            return arrayOfNulls(size)
        }
    }
    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<OneStoreSubsOrderResultData> = Creator()

    }
}
