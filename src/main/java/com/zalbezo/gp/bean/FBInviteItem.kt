/*
 * Holds one invite reward row of the invite list and lets it travel in a Parcel. writeToParcel
 * writes the four strings in constructor order, and CREATOR rebuilds the item by reading them back
 * in that same order.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * One invite reward row; complete is "0" while not sent and "1" once sent.
 */
data class FBInviteItem(
    @Json(name = "targetlogo") val targetlogo: String? = "",
    @Json(name = "targetnum") val targetnum: String? = "",
    @Json(name = "packcomtent") val packcomtent: String? = "",
    @Json(name = "complete") val complete: String? = ""
) : Parcelable {

    /**
     * Any change to this order needs the same change in createFromParcel; null strings come back
     * as null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(targetlogo)
        out.writeString(targetnum)
        out.writeString(packcomtent)
        out.writeString(complete)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FBInviteItem> {
        override fun createFromParcel(parcel: Parcel): FBInviteItem = FBInviteItem(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<FBInviteItem?> = arrayOfNulls(size)
    }
}
