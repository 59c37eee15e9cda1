/*
 * Pairs an optional id with an AppItem, writing them to a Parcel as the id string followed by the
 * AppItem's own fields inline.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class FacebookList(
    @Json(name = "id") val id: String? = "",
    @Json(name = "app") val app: AppItem
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        app.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FacebookList> {
        override fun createFromParcel(parcel: Parcel): FacebookList {
            // No class name is stored, so the AppItem must be read with its own CREATOR, right
            // after the id.
            return FacebookList(
                parcel.readString(),
                AppItem.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<FacebookList?> {
            return arrayOfNulls(size)
        }
    }
}
