/*
 * Wraps only a nullable refresh token so it can be passed through an Android Parcel; the token is
 * written and read as one string, so a null token survives the round trip.
 */
package com.dalvitor.mediaportal.domain.models

import android.os.Parcel
import android.os.Parcelable

data class UserCred(
    val refreshToken: String?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<UserCred> {
        override fun createFromParcel(parcel: Parcel): UserCred {
            return UserCred(
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<UserCred?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(refreshToken)
    }
}
