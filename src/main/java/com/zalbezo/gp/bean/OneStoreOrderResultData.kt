/*
 * Wraps a response with status, code, message and a nested OneStoreOrderResultItem payload,
 * decoded by Moshi and carried through a Parcel. The payload shares this parcel, and its fields
 * follow the three strings.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class OneStoreOrderResultData(
    @Json(name = "status") val status: String? = "",
    @Json(name = "code") val code: String? = "",
    @Json(name = "message") val message: String? = "",
    @Json(name = "data") val data: OneStoreOrderResultItem
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(code)
        parcel.writeString(message)
        data.writeToParcel(parcel, flags)
    }

    class Creator : Parcelable.Creator<OneStoreOrderResultData> {
        override fun createFromParcel(parcel: Parcel): OneStoreOrderResultData {
            // Reading must mirror writeToParcel: three strings first, then
            // OneStoreOrderResultItem.CREATOR reads the part that data.writeToParcel put there.
            return OneStoreOrderResultData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                OneStoreOrderResultItem.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<OneStoreOrderResultData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OneStoreOrderResultData> = Creator()
    }

}
