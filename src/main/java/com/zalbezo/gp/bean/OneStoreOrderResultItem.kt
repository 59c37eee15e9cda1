/*
 * Carries one order id, read from the JSON key ey_order_id, between Android components as a
 * Parcelable. Its only content in the parcel is that single string.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * OneStore order result item.
 *
 */
data class OneStoreOrderResultItem(@Json(name = "ey_order_id")
                                   val eyOrderId: String? = ""): Parcelable {
    override fun describeContents(): Int {
    return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(eyOrderId)
    }

    class Creator : Parcelable.Creator<OneStoreOrderResultItem>{
    override fun createFromParcel(parcel: Parcel): OneStoreOrderResultItem {
        // Reads back the one string writeToParcel wrote. A null written there comes back as null,
        // not as the empty default.
        return OneStoreOrderResultItem(parcel.readString())
    }

    override fun newArray(size: Int): Array<OneStoreOrderResultItem?> {
        return arrayOfNulls(size)
    }
    }
    companion object{

        @JvmField
        val CREATOR: Parcelable.Creator<OneStoreOrderResultItem> = Creator()
    }
}
