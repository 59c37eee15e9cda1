/*
 * Pairs a nullable title with a list of CountrySelectItem entries and flattens both into a Parcel.
 * It writes the title, then the item count, then each item's ten strings with no marker between
 * items, and the constructor reverses this by calling CountrySelectItem.createFromParcel once per
 * counted item.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

//国家选择列表
data class CountrySelectList(
    @Json(name = "title") val title: String? = "",
    @Json(name = "items") val items: List<CountrySelectItem> = arrayListOf()
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        // item count followed by each item, as written by writeToParcel
        mutableListOf<CountrySelectItem>().apply {
            repeat(parcel.readInt()) {
                add(CountrySelectItem.createFromParcel(parcel))
            }
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        // For example, two items give 23 values: the title, the count 2, then 10 strings for each
        // item. An empty list writes 0 and reads back as an empty list.
        parcel.writeInt(items.size)
        items.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CountrySelectList> {
        override fun createFromParcel(parcel: Parcel): CountrySelectList {
            return CountrySelectList(parcel)
        }

        override fun newArray(size: Int): Array<CountrySelectList?> {
            return arrayOfNulls(size)
        }
    }
}
