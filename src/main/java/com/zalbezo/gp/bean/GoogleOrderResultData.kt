/*
 * Wraps an order response whose data object is a GoogleOrderResultItem. Parceling writes three
 * strings and then the item's own fields inline, and reading follows the same order.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class GoogleOrderResultData(
    @Json(name = "status") val status: String? = "",
    @Json(name = "code") val code: String? = "",
    @Json(name = "message") val message: String? = "",
    @Json(name = "data") val data: GoogleOrderResultItem
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(code)
        parcel.writeString(message)
        // The item adds no marker of its own, so the parcel holds seven strings in a row: status,
        // code and message, then the item's four.
        data.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GoogleOrderResultData> {
        override fun createFromParcel(parcel: Parcel): GoogleOrderResultData {
            return GoogleOrderResultData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                GoogleOrderResultItem.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<GoogleOrderResultData?> {
            return arrayOfNulls(size)
        }
    }
}
