/*
 * Holds the upgrade reply as Moshi reads it: each field comes from the JSON key in its @Json, and
 * all are nullable strings that default to empty. As a Parcelable it is rebuilt purely by
 * position, so writeToParcel and createFromParcel must keep the same thirteen-field order.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * The upgrade check: status/switch "1" offers the upgrade (isUpdate "1" forces it), and the
 * feature flags are stored as they come.
 */
data class UpGradeResultData(
    @Json(name = "status") val status: String? = "",
    @Json(name = "code") val code: String? = "",
    @Json(name = "switch") val switch: String? = "",
    @Json(name = "isShowFloat") val isShowFloat: String? = "",
    @Json(name = "isShowContact") val isShowContact: String? = "",
    @Json(name = "isLoginBtn") val isLoginBtn: String? = "",
    @Json(name = "infoflag") val infoflag: String? = "",
    @Json(name = "isShowAddAccount") val isShowAddAccount: String? = "",
    @Json(name = "isCountDown") val isCountDown: String? = "",
    @Json(name = "googleloginflag") val googleloginflag: String? = "",
    @Json(name = "uprDesc") val uprDesc: String? = "",
    @Json(name = "isUpdate") val isUpdate: String? = "",
    @Json(name = "urlBuildid") val urlBuildid: String? = ""
) : Parcelable {

    /**
     * If a field is added, removed or moved here, createFromParcel needs the same change, or every
     * later value lands in the wrong property.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(status)
        out.writeString(code)
        out.writeString(switch)
        out.writeString(isShowFloat)
        out.writeString(isShowContact)
        out.writeString(isLoginBtn)
        out.writeString(infoflag)
        out.writeString(isShowAddAccount)
        out.writeString(isCountDown)
        out.writeString(googleloginflag)
        out.writeString(uprDesc)
        out.writeString(isUpdate)
        out.writeString(urlBuildid)
    }

    override fun describeContents(): Int = 0

    /**
     * The companion must be named CREATOR, because that is the name Android looks up when
     * unparcelling this class.
     */
    companion object CREATOR : Parcelable.Creator<UpGradeResultData> {
        /**
         * readString may return null, and the null passes straight into the constructor, so a null
         * that was written stays null instead of taking the "" default.
         */
        override fun createFromParcel(parcel: Parcel): UpGradeResultData = UpGradeResultData(
            parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<UpGradeResultData?> = arrayOfNulls(size)
    }
}
