/*
 * Wraps a CursorsItem taken from the JSON key cursors and makes it Parcelable. It hands the parcel
 * straight to that object's own writeToParcel and CREATOR and adds no data of its own.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * Paging item.
 *
 */
data class PagingItem(@Json(name = "cursors")
                      val cursorsItem: CursorsItem): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
       cursorsItem.writeToParcel(out, flags)
    }

    class Creator : Parcelable.Creator<PagingItem> {
        override fun createFromParcel(parcel: Parcel): PagingItem {
            // Reads exactly what CursorsItem wrote, so the reads and writes stay aligned without
            // any length or marker.
            return PagingItem(CursorsItem.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<PagingItem?> {
            return arrayOfNulls(size)
        }
    }
    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<PagingItem> = Creator()
    }
}
