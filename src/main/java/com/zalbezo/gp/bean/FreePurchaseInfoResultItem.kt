/*
 * Holds six strings taken from snake_case JSON keys and parceled in declaration order, and it is
 * also written inline inside FreePurchaseInfoResultData's parcel.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class FreePurchaseInfoResultItem(
    @Json(name = "banner_url") val bannerUrl: String? = "",
    @Json(name = "is_purchasable") val isPurchasable: String? = "",
    @Json(name = "purchase_status") val purchaseStatus: String? = "",
    @Json(name = "refund_status") val refundStatus: String? = "",
    @Json(name = "giftpack_status") val giftPackStatus: String? = "",
    @Json(name = "google_order_id") val googleOrderId: String? = "",
) : Parcelable {

    /**
     * Each field is one writeString call, and adding or reordering fields here must be matched in
     * createFromParcel below.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bannerUrl)
        parcel.writeString(isPurchasable)
        parcel.writeString(purchaseStatus)
        parcel.writeString(refundStatus)
        parcel.writeString(giftPackStatus)
        parcel.writeString(googleOrderId)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<FreePurchaseInfoResultItem> {
        /**
         * Six reads in the same order as the six writes, so the "" defaults only apply when a
         * caller leaves out arguments.
         */
        override fun createFromParcel(parcel: Parcel) = FreePurchaseInfoResultItem(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )
        override fun newArray(size: Int) = arrayOfNulls<FreePurchaseInfoResultItem>(size)
    }

}
