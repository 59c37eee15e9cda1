/*
 * Wraps a list response of eight header strings and a list of FBLikeItem, mapped from JSON by
 * Moshi and flattened into a Parcel. The writer stores the item count before the items, and the
 * Creator reads that count first to learn how many nested items follow.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class FBLikeListResultData(
    @Json(name = "Status") val status: String? = "",
    @Json(name = "Code") val code: String? = "",
    @Json(name = "Msg") val msg: String? = "",
    @Json(name = "Share") val Share: String? = "",
    @Json(name = "info") val info: String? = "",
    @Json(name = "Invite") val Invite: String? = "",
    @Json(name = "Explain") val Explain: String? = "",
    @Json(name = "Likelink") val Likelink: String? = "",
    @Json(name = "Data") val data: List<FBLikeItem> = mutableListOf()
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(status)
        out.writeString(code)
        out.writeString(msg)
        out.writeString(Share)
        out.writeString(info)
        out.writeString(Invite)
        out.writeString(Explain)
        out.writeString(Likelink)
        // The count prefix is the only marker for where the items end; for two items the parcel
        // holds eight strings, the int 2, then twelve item strings.
        out.writeInt(data.size)
        data.forEach {
            // Items are written inline rather than as whole parcelables, so the reader must call
            // FBLikeItem.CREATOR directly at this same position.
            it.writeToParcel(out, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<FBLikeListResultData> {
        override fun createFromParcel(parcel: Parcel): FBLikeListResultData {
            val status = parcel.readString()
            val code = parcel.readString()
            val msg = parcel.readString()
            val share = parcel.readString()
            val info = parcel.readString()
            val invite = parcel.readString()
            val explain = parcel.readString()
            val likeLink = parcel.readString()
            val count = parcel.readInt()
            // Capacity is preset to the stored count, and a count of zero yields an empty list.
            val likeItems = ArrayList<FBLikeItem>(count)
            repeat(count) {
                likeItems += FBLikeItem.CREATOR.createFromParcel(parcel)
            }
            return FBLikeListResultData(
                status, code, msg, share, info, invite, explain, likeLink, likeItems
            )
        }

        override fun newArray(size: Int): Array<FBLikeListResultData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FBLikeListResultData> = Creator()
    }
}
