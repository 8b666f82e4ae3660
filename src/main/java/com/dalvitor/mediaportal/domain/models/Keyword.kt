package com.dalvitor.mediaportal.domain.models

import android.os.Parcel
import android.os.Parcelable

/**
 * A keyword together with its count, which can be passed in a Parcel.
 */
data class Keyword(val count:Int, val keyword:String): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(count)
        parcel.writeString(keyword)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Keyword> {
        override fun createFromParcel(parcel: Parcel): Keyword {
            // The count and then the keyword are read in the same order they were written.
            return Keyword(
                parcel.readInt(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Keyword?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Keyword> = Creator()
    }


}
