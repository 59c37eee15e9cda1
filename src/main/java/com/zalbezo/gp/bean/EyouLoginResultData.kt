/*
 * Holds a login reply of seven strings, among them an access token and several ids, mapped by
 * Moshi from capitalized JSON keys. writeToParcel flattens the fields in constructor order, and
 * CREATOR rebuilds the object by reading them back in that same order.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class EyouLoginResultData(
    @Json(name = "Status")
    val status: String? = "",
    @Json(name = "Code")
    val code: String? = "",
    @Json(name = "Access_token")
    val access_token: String? = "",
    @Json(name = "Uid")
    val uid: String? = "",
    @Json(name = "Sdkuid")
    val sdkuid: String? = "",
    @Json(name = "Client_id")
    val client_id: String? = "",
    @Json(name = "Msg")
    val msg: String? = ""
):Parcelable{
    /**
     * If a property is added or moved, this list and the reads in createFromParcel must change
     * together, or fields will shift silently.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel){
            writeString(status)
            writeString(code)
            writeString(access_token)
            writeString(uid)
            writeString(sdkuid)
            writeString(client_id)
            writeString(msg)
        }
    }

    /**
     * Returns 0 because only strings are written, so no file descriptors are carried.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EyouLoginResultData> {
        /**
         * Seven positional reads fill status through msg. The types cannot catch a misordering,
         * because every field is String?.
         */
        override fun createFromParcel(parcel: Parcel): EyouLoginResultData {
            return EyouLoginResultData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * The array starts with every slot null, for the framework to fill.
         */
        override fun newArray(size: Int): Array<EyouLoginResultData?> {
            return arrayOfNulls(size)
        }
    }
}
