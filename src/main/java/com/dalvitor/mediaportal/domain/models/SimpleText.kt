/*
 * Wraps one nullable name and passes it through a Parcel as a single string.
 */
package com.dalvitor.mediaportal.domain.models

import android.os.Parcel
import android.os.Parcelable

data class SimpleText(val name: String?) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<SimpleText> {
        override fun createFromParcel(parcel: Parcel): SimpleText {
            // There is no !! here, so a null name written by writeToParcel is read back as null.
            return SimpleText(parcel.readString())
        }

        override fun newArray(size: Int): Array<SimpleText?> {
            return arrayOfNulls(size)
        }
    }
}
