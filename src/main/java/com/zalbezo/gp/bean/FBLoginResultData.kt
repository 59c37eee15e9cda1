/*
 * Carries a login response of eight nullable strings, mapped from JSON by Moshi and passed through
 * an Android Parcel; the write and read sides share one fixed field order.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class FBLoginResultData(
    @Json(name = "Status") val status: String? = "",
    @Json(name = "Code") val code: String? = "",
    @Json(name = "Access_token") val access_token: String? = "",
    @Json(name = "Uid") val uid: String? = "",
    @Json(name = "Client_id") val client_id: String? = "",
    @Json(name = "Is_new") val is_new: String? = "",
    @Json(name = "eyou_is_bound") val eyou_is_bound: String? = "",
    @Json(name = "Msg") val msg: String? = ""
) : Parcelable {
    /**
     * This order defines the parcel layout, with status first and msg last and the other fields
     * between them in declaration order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(status)
        out.writeString(code)
        out.writeString(access_token)
        out.writeString(uid)
        out.writeString(client_id)
        out.writeString(is_new)
        out.writeString(eyou_is_bound)
        out.writeString(msg)
    }
    override fun describeContents(): Int {
        return 0
    }
    class Creator : Parcelable.Creator<FBLoginResultData> {
        override fun createFromParcel(parcel: Parcel): FBLoginResultData {
            // Each readString fills the next constructor argument, so these eight reads must match
            // the eight writes above; nulls come back as null, not as the empty-string defaults.
            return FBLoginResultData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
            )
        }
        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<FBLoginResultData?> {
            return arrayOfNulls(size)
        }
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FBLoginResultData> = Creator()
    }
}
