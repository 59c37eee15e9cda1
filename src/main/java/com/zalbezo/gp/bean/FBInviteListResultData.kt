/*
 * Maps the invite-list reply, whose JSON keys are capitalized, onto Kotlin fields through Moshi
 * names. It also makes the reply Parcelable together with its FBInviteItem rows. The eight strings
 * are written in constructor order, then the row count, then each row through
 * FBInviteItem.writeToParcel; createFromParcel reads them back in the same order.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * Status "2" carries the list, "1" means no invite event; invitenum and maxinvitenum are integer
 * strings.
 */
data class FBInviteListResultData(
    @Json(name = "Status") val status: String? = "",
    @Json(name = "Code") val code: String? = "",
    @Json(name = "Msg") val msg: String? = "",
    @Json(name = "id") val id: String? = "",
    @Json(name = "invitelang") val invitelang: String? = "",
    @Json(name = "maxinvitenum") val maxinvitenum: String? = "",
    @Json(name = "invitenum") val invitenum: String? = "",
    @Json(name = "Explain") val explain: String? = "",
    @Json(name = "Data") val data: MutableList<FBInviteItem> = mutableListOf()
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(status)
        out.writeString(code)
        out.writeString(msg)
        out.writeString(id)
        out.writeString(invitelang)
        out.writeString(maxinvitenum)
        out.writeString(invitenum)
        out.writeString(explain)
        // The count must come before the rows. With two rows, the parcel holds eight strings, the
        // int 2, then four strings per row.
        out.writeInt(data.size)
        data.forEach { it.writeToParcel(out, flags) }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FBInviteListResultData> {
        /**
         * Reads rows through FBInviteItem's CREATOR directly, matching the bare writeToParcel
         * calls that wrote them with no type header.
         */
        override fun createFromParcel(parcel: Parcel): FBInviteListResultData = FBInviteListResultData(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            MutableList(parcel.readInt()) { FBInviteItem.createFromParcel(parcel) }
        )

        override fun newArray(size: Int): Array<FBInviteListResultData?> = arrayOfNulls(size)
    }
}
