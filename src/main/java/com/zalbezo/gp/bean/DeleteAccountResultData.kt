/*
 * Carries the status, code and message of an account-deletion reply, filled by Moshi from the
 * lowercase JSON keys, and can be passed between Android components as a Parcelable. writeToParcel
 * and createFromParcel must handle the three strings in the same order.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class DeleteAccountResultData(
    @Json(name = "status")
    val status: String? = "",
    @Json(name = "code")
    val code: String? = "",
    @Json(name = "message")
    val message: String? = ""
):Parcelable{
    /**
     * Writes the fields in constructor order. A null field goes in as null and comes back as null,
     * not as the empty-string default.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel){
            writeString(status)
            writeString(code)
            writeString(message)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeleteAccountResultData> {
        override fun createFromParcel(parcel: Parcel): DeleteAccountResultData {
            return DeleteAccountResultData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<DeleteAccountResultData?> {
            return arrayOfNulls(size)
        }
    }
}
