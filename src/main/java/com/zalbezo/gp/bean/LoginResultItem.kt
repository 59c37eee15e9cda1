/*
 * Carries the user record inside a login response: a user id, a new-user flag and one bound flag
 * per sign-in method, all kept as nullable strings as Moshi parses them. writeToParcel and
 * Creator.createFromParcel walk the ten fields in the same fixed order, because a Parcel stores
 * values by position and not by name.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class LoginResultItem(
    @Json(name = "user_id") val user_id: String? = "",
    @Json(name = "is_new_user") val is_new_user: String? = "",
    @Json(name = "twitter_is_bound") val twitter_is_bound: String? = "",
    @Json(name = "line_is_bound") val line_is_bound: String? = "",
    @Json(name = "apple_is_bound") val apple_is_bound: String? = "",
    @Json(name = "eyou_is_bound") val eyou_is_bound: String? = "",
    @Json(name = "email_is_bound") val email_is_bound: String? = "",
    @Json(name = "phone_is_bound") val phone_is_bound: String? = "",
    @Json(name = "google_is_bound") val google_is_bound: String? = "",
    @Json(name = "facebook_is_bound") val facebook_is_bound: String? = ""
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * writeString records a null field as null, so readString gives null back rather than the
     * empty-string default.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(user_id)
        parcel.writeString(is_new_user)
        parcel.writeString(twitter_is_bound)
        parcel.writeString(line_is_bound)
        parcel.writeString(apple_is_bound)
        parcel.writeString(eyou_is_bound)
        parcel.writeString(email_is_bound)
        parcel.writeString(phone_is_bound)
        parcel.writeString(google_is_bound)
        parcel.writeString(facebook_is_bound)
    }

    class Creator : Parcelable.Creator<LoginResultItem> {
        /**
         * Arguments are positional and match the write order above; adding, removing or reordering
         * a field means changing both lists together, or later values land in the wrong
         * properties.
         */
        override fun createFromParcel(parcel: Parcel): LoginResultItem {
            return LoginResultItem(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<LoginResultItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginResultItem> = Creator()
    }

}
