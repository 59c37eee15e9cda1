/*
 * Maps a response carrying status, code, message and IP-derived location fields from JSON, and
 * parcels all six as strings in declaration order.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class LocalCurrencyResultData(
    @Json(name = "Status") val status: String? = "",
    @Json(name = "Code") val code: String? = "",
    @Json(name = "message") val message: String? = "",
    @Json(name = "Ip") val ip: String? = "",
    @Json(name = "IpGeo") val ipGeo: String? = "",
    @Json(name = "ContinentId") val continentId: String? = ""

) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(code)
        parcel.writeString(message)
        parcel.writeString(ip)
        parcel.writeString(ipGeo)
        parcel.writeString(continentId)
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LocalCurrencyResultData> {
        override fun createFromParcel(parcel: Parcel): LocalCurrencyResultData {
            return LocalCurrencyResultData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Allocates the typed, all-null array that Parcelable.Creator requires for arrays of this
         * type.
         */
        override fun newArray(size: Int): Array<LocalCurrencyResultData?> {
            return arrayOfNulls(size)
        }
    }
}
