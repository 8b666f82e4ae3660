/*
 * Holds a maintenance notice title and message and passes them through a Parcel as two strings,
 * title first.
 */
package com.dalvitor.mediaportal.domain.models

import android.os.Parcel
import android.os.Parcelable

data class ServerMaintenanceInfo(val title: String, val message: String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(message)
    }

    companion object CREATOR : Parcelable.Creator<ServerMaintenanceInfo> {
        override fun createFromParcel(parcel: Parcel): ServerMaintenanceInfo {
            // The reads must follow the order in writeToParcel, title then message; !! throws a
            // NullPointerException if either read yields null.
            return ServerMaintenanceInfo(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ServerMaintenanceInfo?> {
            return arrayOfNulls(size)
        }
    }
}
