/*
 * Describes one entry of a pay back list as seven nullable strings mapped from JSON keys, and
 * parcels them as seven strings in a row. PayBackListResultList writes and reads many of these
 * back to back, so each item must use up exactly the seven strings it wrote.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * Pay back list result item.
 *
 */
data class PayBackListResultItem(
    @Json(name = "ey_order_id")
    val orderId: String? = "",
    @Json(name = "sku")
    val sku: String? = "",
    @Json(name = "amount")
    val amount: String? = "",
    @Json(name = "currency")
    val currency: String? = "",
    @Json(name = "refund_time")
    val refundTime: String? = "",
    @Json(name = "repay_status")
    val repayStatus: String? = "",
    @Json(name = "product")
    val product: String? = ""
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Amount stays a string, so no number parsing or rounding happens here. These seven writes
        // must match the seven reads in the Creator by position.
        out.writeString(orderId)
        out.writeString(sku)
        out.writeString(amount)
        out.writeString(currency)
        out.writeString(refundTime)
        out.writeString(repayStatus)
        out.writeString(product)
    }
    class Creator : Parcelable.Creator<PayBackListResultItem>{
        override fun createFromParcel(parcel: Parcel): PayBackListResultItem {
           return PayBackListResultItem(parcel.readString(),parcel.readString(),parcel.readString(),parcel.readString(),parcel.readString(),parcel.readString(),parcel.readString())
        }

        override fun newArray(size: Int): Array<PayBackListResultItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<PayBackListResultItem> = Creator()
    }
}
