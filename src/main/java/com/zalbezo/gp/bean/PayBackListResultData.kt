/*
 * Models a pay back list response: three status strings plus a nested PayBackListResultList taken
 * from the JSON key data. Parceling writes the three strings and then lets the nested list append
 * its own block, and the Creator reads them back in that order.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * Pay back list result data.
 *
 */
data class PayBackListResultData(@Json(name = "status")
                                 val status: String? = "",
                                 @Json(name = "code")
                                 val code: String? = "",
                                 @Json(name = "message")
                                 val message: String? = "",
                                 @Json(name = "data")
                                 val list: PayBackListResultList
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(status)
        out.writeString(code)
        out.writeString(message)
        // This write must stay last. The nested list writes a block of variable length (its count,
        // its items, then limitTime), and the Creator can only find that block after the three
        // fixed strings.
        list.writeToParcel(out,flags)
    }
    class Creator : Parcelable.Creator<PayBackListResultData>{
        override fun createFromParcel(parcel: Parcel): PayBackListResultData {
            return PayBackListResultData(parcel.readString(),parcel.readString(),parcel.readString(),PayBackListResultList.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<PayBackListResultData?> {
            return arrayOfNulls(size)
        }
    }
    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<PayBackListResultData> = Creator()
    }
}
