/*
 * Holds a registration reply much like the login reply but without Sdkuid, so it has six strings
 * mapped by Moshi from capitalized keys. It is Parcelable, and its field order ties writeToParcel
 * to createFromParcel.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class EyouRegResultData(
    @Json(name = "Status")
    val status: String? = "",
    @Json(name = "Code")
    val code: String? = "",
    @Json(name = "Access_token")
    val access_token: String? = "",
    @Json(name = "Uid")
    val uid: String? = "",
    @Json(name = "Client_id")
    val client_id: String? = "",
    @Json(name = "Msg")
    val msg: String? = ""
):Parcelable{
    /**
     * Writes six fields. Unlike the login reply there is no sdkuid between uid and client_id, so
     * the two parcel layouts cannot be read as each other.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel){
            writeString(status)
            writeString(code)
            writeString(access_token)
            writeString(uid)
            writeString(client_id)
            writeString(msg)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EyouRegResultData> {
        /**
         * Reads back in written order. A field that was null when written is null here, since the
         * "" default applies only when a constructor argument is left out.
         */
        override fun createFromParcel(parcel: Parcel): EyouRegResultData {
            return EyouRegResultData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<EyouRegResultData?> {
            return arrayOfNulls(size)
        }
    }
}
