/*
 * Holds the user's feature switches so they can be passed through an Android Parcel. Each Boolean
 * is written as an int, 1 for true and 0 for false, and read back as true for any nonzero value.
 */
package com.dalvitor.mediaportal.domain.models

import android.os.Parcel
import android.os.Parcelable

data class UserPermissions(
    val showSentiments: Boolean,
    val showMediaStream: Boolean,
    val readOnlySentiments: Boolean,
    val offBriefSearch: Boolean = false,
    val offBriefSearchInternal: Boolean = false,
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<UserPermissions> {
        override fun createFromParcel(parcel: Parcel): UserPermissions {
            return UserPermissions(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<UserPermissions?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This write order must match the read order in createFromParcel, because the five ints carry
     * no names; swapping two lines would silently swap those flags on the receiving side.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (showSentiments) 1 else 0)
        out.writeInt(if (showMediaStream) 1 else 0)
        out.writeInt(if (readOnlySentiments) 1 else 0)
        out.writeInt(if (offBriefSearch) 1 else 0)
        out.writeInt(if (offBriefSearchInternal) 1 else 0)
    }
}
