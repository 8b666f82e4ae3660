/*
 * Models two source systems, ANZ and SEA, as singleton objects of a sealed class, each made
 * Parcelable through its own CREATOR. Each object writes one int marker, and its creator reads and
 * discards that int and returns the same singleton.
 */
package com.dalvitor.mediaportal.domain.models

import android.os.Parcel
import android.os.Parcelable

sealed class SourceSystem : Parcelable {


    object ANZ : SourceSystem() {
        @JvmField
        val CREATOR: Parcelable.Creator<ANZ> = Creator()

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Both objects write 1, so the payload alone does not tell them apart; the CREATOR chosen
         * by the reader decides which object comes back.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        class Creator : Parcelable.Creator<ANZ> {
            override fun createFromParcel(parcel: Parcel): ANZ {
                // This read moves the parcel past the int written by writeToParcel, so any later
                // fields are read from the right offset.
                parcel.readInt()
                return ANZ
            }

            override fun newArray(size: Int): Array<ANZ?> {
                return arrayOfNulls(size)
            }
        }
    }

    object SEA : SourceSystem() {
        @JvmField
        val CREATOR: Parcelable.Creator<SEA> = Creator()

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        class Creator : Parcelable.Creator<SEA> {
            override fun createFromParcel(parcel: Parcel): SEA {
                parcel.readInt()
                return SEA
            }

            override fun newArray(size: Int): Array<SEA?> {
                return arrayOfNulls(size)
            }
        }
    }
}
