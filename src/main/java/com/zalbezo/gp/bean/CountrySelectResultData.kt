/*
 * Wraps a list of CountrySelectList groups and parcels it as a count followed by each group's own
 * nested layout, so groups must be read in the order they were written. Rebuilding calls
 * CountrySelectList.createFromParcel, which in turn rebuilds each CountrySelectItem.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class CountrySelectResultData(
    @Json(name = "list") val list: List<CountrySelectList> = arrayListOf()
) : Parcelable {
    constructor(parcel: Parcel) : this(
        // list count followed by each list, as written by writeToParcel
        mutableListOf<CountrySelectList>().apply {
            repeat(parcel.readInt()) {
                add(CountrySelectList.createFromParcel(parcel))
            }
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // For example, one group holding two items writes 1, then the title, then 2, then 20
        // strings.
        parcel.writeInt(list.size)
        list.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CountrySelectResultData> {
        override fun createFromParcel(parcel: Parcel): CountrySelectResultData {
            return CountrySelectResultData(parcel)
        }

        override fun newArray(size: Int): Array<CountrySelectResultData?> {
            return arrayOfNulls(size)
        }
    }
}
