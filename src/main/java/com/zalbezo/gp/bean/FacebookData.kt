/*
 * Wraps a list of FacebookList entries and a PagingItem from JSON. It writes them to a Parcel as
 * the list size, then each entry inline, then the paging object, and createFromParcel reads them
 * back in that exact order.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class FacebookData(
    @Json(name = "data") val data: List<FacebookList> = ArrayList(),
    @Json(name = "paging") val paging: PagingItem
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(data.size)
        data.forEach { it.writeToParcel(parcel, flags) }
        paging.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FacebookData> {
        override fun createFromParcel(parcel: Parcel): FacebookData {
            // The count written first tells the loop how many entries to read; for an empty list
            // it reads 0 and goes straight to the paging object.
            val size = parcel.readInt()
            val list = ArrayList<FacebookList>(size)
            for (i in 0 until size) {
                list.add(FacebookList.CREATOR.createFromParcel(parcel))
            }
            return FacebookData(list, PagingItem.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<FacebookData?> {
            return arrayOfNulls(size)
        }
    }
}
