/*
 * Holds a password-reset reply whose JSON keys are capitalized (Status, Code, Msg), unlike the
 * lowercase keys of the delete and bind replies. It is Parcelable, and write and read share one
 * field order.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class EyouForgetPwdResultData(
    @Json(name = "Status")
    val status: String? = "",
    @Json(name = "Code")
    val code: String? = "",
    @Json(name = "Msg")
    val msg: String? = ""
):Parcelable{
    /**
     * This order must match the three readString calls in createFromParcel. Nulls survive the
     * round trip unchanged.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel){
            writeString(status)
            writeString(code)
            writeString(msg)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EyouForgetPwdResultData> {
        override fun createFromParcel(parcel: Parcel): EyouForgetPwdResultData {
            return EyouForgetPwdResultData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<EyouForgetPwdResultData?> {
            return arrayOfNulls(size)
        }
    }
}
