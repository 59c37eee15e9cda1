/*
 * Wraps a status, code and message with a nested data item from JSON via Moshi; parceling writes
 * the three strings and then the item's fields inline, and reading repeats that order.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class FreePurchaseInfoResultData(
    @Json(name = "status") val status: String? = "",
    @Json(name = "code") val code: String? = "",
    @Json(name = "message") val message: String? = "",
    @Json(name = "data") val data: FreePurchaseInfoResultItem
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(code)
        parcel.writeString(message)
        // The item's fields follow the strings with no marker, so data must be non-null and the
        // creator must read them last.
        data.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FreePurchaseInfoResultData> {
        override fun createFromParcel(parcel: Parcel): FreePurchaseInfoResultData {
            // Reads in write order, and because every argument is passed by position, the ""
            // defaults never apply here.
            return FreePurchaseInfoResultData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                FreePurchaseInfoResultItem.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<FreePurchaseInfoResultData?> {
            return arrayOfNulls(size)
        }
    }
}
