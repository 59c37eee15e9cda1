/*
 * Holds the items of a pay back list plus a limit_time string. It parcels them as a count, then
 * each item's own block, then that string.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * Pay back list result list.
 */
data class PayBackListResultList(
    @Json(name = "list")
    val data: List<PayBackListResultItem> = ArrayList(),
    @Json(name = "limit_time")
    val limitTime: String? = ""
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The count tells the Creator how many items to read. For two items, the parcel holds 2,
        // then fourteen strings, then limitTime.
        out.writeInt(data.size)
        for (item in data){
            item.writeToParcel(out,flags)
        }
        out.writeString(limitTime)
    }
    class Creator: Parcelable.Creator<PayBackListResultList>{
        override fun createFromParcel(parcel: Parcel): PayBackListResultList {
            val size = parcel.readInt()
            val items:MutableList<PayBackListResultItem> =ArrayList(size)
            // If the list was empty, 0 was written, so repeat runs no times and an empty list
            // comes back. limitTime is read only after all the items.
            repeat(size){
                items.add(PayBackListResultItem.CREATOR.createFromParcel(parcel))
            }
            return PayBackListResultList(items,parcel.readString())
        }

        override fun newArray(size: Int): Array<PayBackListResultList?> {
            return arrayOfNulls(size)
        }
    }
    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<PayBackListResultList> = Creator()
    }
}
