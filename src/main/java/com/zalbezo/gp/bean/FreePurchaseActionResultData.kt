/*
 * Holds a status, code and message result under lowercase JSON keys, parceled as three strings in
 * field order.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class FreePurchaseActionResultData(
    @Json(name = "status") val status: String? = "",
    @Json(name = "code") val code: String? = "",
    @Json(name = "message") val message: String? = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(code)
        parcel.writeString(message)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<FreePurchaseActionResultData> {
        /**
         * The read order must match writeToParcel, since a mismatch swaps values between fields
         * without any error.
         */
        override fun createFromParcel(parcel: Parcel) = FreePurchaseActionResultData(
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<FreePurchaseActionResultData>(size)
    }
}
