/*
 * Parcelable record of a user, delivery set, email and auth code, flattened as long, string, long,
 * string, string, long and rebuilt in that same order.
 */
package com.dalvitor.mediaportal.domain.models

import android.os.Parcel
import android.os.Parcelable

data class OtpData(
    val userID: Long,
    val userName: String,
    val deliverySetID: Long,
    val deliverySetName: String,
    val email: String,
    val authCode: Long
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(userID)
        out.writeString(userName)
        out.writeLong(deliverySetID)
        out.writeString(deliverySetName)
        out.writeString(email)
        out.writeLong(authCode)
    }

    companion object CREATOR : Parcelable.Creator<OtpData> {
        override fun createFromParcel(parcel: Parcel): OtpData {
            // Kotlin evaluates arguments left to right, so these reads line up with the
            // constructor order; inside an Otp parcel, any mismatch would misalign every later
            // user.
            return OtpData(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<OtpData?> {
            return arrayOfNulls(size)
        }
    }
}
