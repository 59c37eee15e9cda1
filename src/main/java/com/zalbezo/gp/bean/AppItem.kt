/*
 * Holds one app entry decoded from JSON by Moshi and makes it a Parcelable, so it can pass between
 * Android components as four strings written and read in one fixed order.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class AppItem(
    val category: String? = null,
    @Json(name = "link")
    val link: String? = "",
    @Json(name = "name")
    val name: String? = "",
    @Json(name = "id")
    val id: String? = ""
) : Parcelable {
    /**
     * The write order is category, link, name, id. createFromParcel reads these back by position,
     * so reordering either side would swap fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(category)
        parcel.writeString(link)
        parcel.writeString(name)
        parcel.writeString(id)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AppItem> {
        override fun createFromParcel(parcel: Parcel): AppItem = AppItem(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<AppItem?> = arrayOfNulls(size)
    }
}
