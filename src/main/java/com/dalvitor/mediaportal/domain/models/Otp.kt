/*
 * Parcelable carrier of a message, id, email and a list of OtpData users, written and read field
 * by field so it can pass between Android components.
 */
package com.dalvitor.mediaportal.domain.models

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

data class Otp(
    val message: String,
    var id: String = "",
    var email: String = "",
    var users: MutableList<OtpData> = mutableListOf()
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(message)
        out.writeString(id)
        out.writeString(email)
        // Writing the size first tells createFromParcel how many OtpData records follow; for
        // example, two users write 2 and then two records.
        out.writeInt(users.size)
        for (i in 0 until users.size) {
            users[i].writeToParcel(out, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<Otp> {
        override fun createFromParcel(parcel: Parcel): Otp {
            // Reads must follow the write order exactly; the !! holds because writeToParcel only
            // writes non-null strings.
            val message = parcel.readString()!!
            val id = parcel.readString()!!
            val email = parcel.readString()!!
            val readInt = parcel.readInt()
            val users = ArrayList<OtpData>(readInt)
            for (i in 0 until readInt) {
                users.add(OtpData.CREATOR.createFromParcel(parcel))
            }
            return Otp(message, id, email, users)
        }

        override fun newArray(size: Int): Array<Otp?> {
            return arrayOfNulls(size)
        }
    }
}
