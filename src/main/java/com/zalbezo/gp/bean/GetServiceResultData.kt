/*
 * Holds the result of a service query whose fields are read from JSON by Moshi under the keys
 * named in each Json annotation, and makes that result Parcelable so Android components can pass
 * it between them. Every field is a nullable string, so a flag is a text value that callers must
 * compare themselves. writeToParcel and CREATOR.createFromParcel are a pair: one writes the 26
 * strings in constructor order and the other reads them back in that same order.
 */
package com.zalbezo.gp.bean

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * Each property defaults to an empty string when it is left out of the constructor call, but it
 * stays nullable because Parcel.readString can return null.
 */
data class GetServiceResultData(
    @Json(name = "Status")
    val status: String? = "",
    @Json(name = "Code")
    val code: String? = "",
    @Json(name = "Msg")
    val msg: String? = "",
    @Json(name = "info")
    val info: String? = "",
    @Json(name = "Share")
    val share: String? = "",
    @Json(name = "Invite")
    val invite: String? = "",
    @Json(name = "Like")
    val like: String? = "",
    @Json(name = "fbflag")
    val fb_flag: String? = "",
    @Json(name = "rateflag")
    val rate_flag: String? = "",
    @Json(name = "paymentflag")
    val payment_flag: String? = "",
    @Json(name = "livestate")
    val livestate: String? = "",
    @Json(name = "weixinpay")
    val weixinpay: String? = "",
    @Json(name = "act_free_buy")
    val act_free_buy: String? = "",
    @Json(name = "af_report_topup")
    val af_report_topup: String? = "",
    @Json(name = "show_bbs")
    val show_bbs: String? = "",
    @Json(name = "fb_group_flag")
    val fb_group_flag: String? = "",
    @Json(name = "recall_flag")
    val recall_flag: String? = "", //回召
    @Json(name = "question_flag")
    val question_flag: String? = "",
    @Json(name = "show_ques")
    val isShowQues: String? = "",
    @Json(name = "isshowtv")
    val isShowTv:String ?="",
    @Json(name = "show_invite")
    val isShowInvite:String?="",

    @Json(name = "del_account_flag")  val isDeleteAccount: String? = "",
    @Json(name = "offline_flag") val isOfflineActivity: String? = "",

    @Json(name = "info_commit") val INFO_COMMIT: String? = "",
    @Json(name = "is_formal") val IS_FORMAL: String? = "",
    @Json(name = "infoflag") val INFO_FLAG: String? = "",
) : Parcelable {
    // Returns 0 because only strings are written and the parcel carries no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Writes one string per property in constructor order. A new property must be added here and
    // in createFromParcel at the same position, or every later value would land in the wrong
    // field.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(code)
        parcel.writeString(msg)
        parcel.writeString(info)
        parcel.writeString(share)
        parcel.writeString(invite)
        parcel.writeString(like)
        parcel.writeString(fb_flag)
        parcel.writeString(rate_flag)
        parcel.writeString(payment_flag)
        parcel.writeString(livestate)
        parcel.writeString(weixinpay)
        parcel.writeString(act_free_buy)
        parcel.writeString(af_report_topup)
        parcel.writeString(show_bbs)
        parcel.writeString(fb_group_flag)
        parcel.writeString(recall_flag)
        parcel.writeString(question_flag)
        parcel.writeString(isShowQues)
        parcel.writeString(isShowTv)
        parcel.writeString(isShowInvite)
        parcel.writeString(isDeleteAccount)
        parcel.writeString(isOfflineActivity)

        parcel.writeString(INFO_COMMIT)
        parcel.writeString(IS_FORMAL)
        parcel.writeString(INFO_FLAG)
    }

    // Android looks for a static CREATOR field on a Parcelable class, and naming the companion
    // object CREATOR exposes it under that name.
    companion object CREATOR : Parcelable.Creator<GetServiceResultData> {
        override fun createFromParcel(parcel: Parcel): GetServiceResultData {
            // The arguments are positional, and each readString takes the next string in the
            // parcel. The first read fills status, the eighth fills fb_flag and the twenty-sixth
            // fills INFO_FLAG, matching the write order.
            return GetServiceResultData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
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
         * Returns an array of the requested size in which every element is null.
         */
        override fun newArray(size: Int): Array<GetServiceResultData?> {
            return arrayOfNulls(size)
        }

    }

}
