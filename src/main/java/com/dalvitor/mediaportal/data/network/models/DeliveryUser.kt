/*
 * Describes a user with a display name, a permission title and a new flag, made Parcelable by hand
 * so it can be written to and rebuilt from a Parcel.
 */
package com.dalvitor.mediaportal.data.network.models

import android.os.Parcel
import android.os.Parcelable

data class DeliveryUser(
    val userId: Long,
    val displayName: String?,
    var permission: String? = DeliveryUserPermission.VIEWER.title,
    var isNew: Boolean = false
) : Parcelable {

    /**
     * The write order must match the read order in createFromParcel, since Parcel fields are
     * positional.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(userId)
        parcel.writeString(displayName)
        parcel.writeString(permission)
        // A Parcel has no boolean here, so isNew travels as an int: 1 for true, 0 for false.
        parcel.writeInt(if (isNew) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeliveryUser> {
        override fun createFromParcel(parcel: Parcel): DeliveryUser {
            return DeliveryUser(
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<DeliveryUser?> {
            return arrayOfNulls(size)
        }
    }
}
