/*
 * Carries a signed-in user's id, name, tokens and email so they can be passed through an Android
 * Parcel. writeToParcel and createFromParcel must use the same field order: the long id first,
 * then name, access token, refresh token and email as strings.
 */
package com.dalvitor.mediaportal.domain.models

import android.os.Parcel
import android.os.Parcelable

data class User(
    val userID: Long,
    val userName: String,
    val accessToken: String,
    val refreshToken: String?,
    val email: String,
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(userID)
        out.writeString(userName)
        out.writeString(accessToken)
        out.writeString(refreshToken)
        out.writeString(email)
    }
}
