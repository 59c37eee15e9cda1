/*
 * Carries the order details nested inside GoogleOrderResultData: two order ids, a SKU and an
 * amount, all kept as nullable strings from JSON.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class GoogleOrderResultItem(
    @Json(name = "ey_order_id") val eyOrderId: String? = "",
    @Json(name = "cp_order_id") val cpOrderId: String? = "",
    @Json(name = "sku") val sku : String? = "",
    @Json(name = "amount") val amount : String? = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // GoogleOrderResultData.createFromParcel calls this class's CREATOR right after reading
        // its own three strings, so these four writes must stay in step with the reads below.
        parcel.writeString(eyOrderId)
        parcel.writeString(cpOrderId)
        parcel.writeString(sku)
        parcel.writeString(amount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GoogleOrderResultItem> {
        override fun createFromParcel(parcel: Parcel): GoogleOrderResultItem {
            return GoogleOrderResultItem(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * arrayOfNulls gives the typed array that Parcelable.Creator requires, with every slot
         * null until it is filled.
         */
        override fun newArray(size: Int): Array<GoogleOrderResultItem?> {
            return arrayOfNulls(size)
        }
    }
}
