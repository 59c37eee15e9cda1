/*
 * Holds twelve on/off switches for optional features and carries them between Android components
 * inside a Parcel. writeToParcel stores each flag as an int, 1 or 0. CREATOR reads them back in
 * the same order and turns any nonzero int into true.
 */
package com.zalbezo.gp.config

import android.os.Parcel
import android.os.Parcelable

/**
 * As a data class, its equals, hashCode and copy come from these twelve properties. A new property
 * must be added to both writeToParcel and createFromParcel at the matching position.
 */
data class ActiveInfoConfig(
    var isFbShow: Boolean,
    var isMorePayShow: Boolean,
    var isFbEffectShow: Boolean,
    var isEvalShow: Boolean,
    var isShowTvShow: Boolean,
    var isShowQuesShow: Boolean,
    var isShowInvite: Boolean,
    var isShowFbGroup: Boolean,
    var isRecallShow: Boolean,
    var isDeleteAccountShow: Boolean,
    var isOfflineFlagShow: Boolean,
    var isRegPlayerInfo: Boolean,
) : Parcelable {
    /**
     * Writes follow the constructor order, which createFromParcel relies on. Swapping the first
     * two writes, for example, would give isFbShow the value of isMorePayShow.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isFbShow) 1 else 0)
        parcel.writeInt(if (isMorePayShow) 1 else 0)
        parcel.writeInt(if (isFbEffectShow) 1 else 0)
        parcel.writeInt(if (isEvalShow) 1 else 0)
        parcel.writeInt(if (isShowTvShow) 1 else 0)
        parcel.writeInt(if (isShowQuesShow) 1 else 0)
        parcel.writeInt(if (isShowInvite) 1 else 0)
        parcel.writeInt(if (isShowFbGroup) 1 else 0)
        parcel.writeInt(if (isRecallShow) 1 else 0)
        parcel.writeInt(if (isDeleteAccountShow) 1 else 0)
        parcel.writeInt(if (isOfflineFlagShow) 1 else 0)
        parcel.writeInt(if (isRegPlayerInfo) 1 else 0)
    }

    /**
     * 0 means the parcel contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that the Parcelable
     * framework looks up.
     */
    companion object CREATOR : Parcelable.Creator<ActiveInfoConfig> {
        override fun createFromParcel(parcel: Parcel): ActiveInfoConfig {
            return ActiveInfoConfig(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        /**
         * Slots start as null until they are filled in.
         */
        override fun newArray(size: Int): Array<ActiveInfoConfig?> {
            return arrayOfNulls(size)
        }
    }
}
