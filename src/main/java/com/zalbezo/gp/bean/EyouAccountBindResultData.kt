/*
 * Holds the status, code and message of an account-binding reply, mapped by Moshi from lowercase
 * JSON keys and made Parcelable. CREATOR rebuilds it by reading the strings in the order
 * writeToParcel wrote them.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class EyouAccountBindResultData(
    @Json(name = "status")
    val status: String? = "",
    @Json(name = "code")
    val code: String? = "",
    @Json(name = "message")
    val message: String? = ""
):Parcelable{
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

    companion object CREATOR : Parcelable.Creator<EyouAccountBindResultData> {
        /**
         * Arguments are positional and all are String?, so a swapped read order would still
         * compile but would put values in the wrong fields.
         */
        override fun createFromParcel(parcel: Parcel): EyouAccountBindResultData {
            return EyouAccountBindResultData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<EyouAccountBindResultData?> {
            return arrayOfNulls(size)
        }
    }
}
