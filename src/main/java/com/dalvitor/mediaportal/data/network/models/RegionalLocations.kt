/*
 * Wraps an ArrayList of Location so it can cross Android Parcel boundaries; writeToParcel flattens
 * the list, and the nested Creator, exposed as CREATOR, rebuilds a new instance by reading the
 * same Parcel in the same order.
 */
package com.dalvitor.mediaportal.data.network.models

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable list of Location; parceling carries one int followed by the elements.
 */
class RegionalLocations: ArrayList<Location>, Parcelable {
    constructor()

    override val size: Int
        get() = super.size

    override fun contains(element: Location): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: Location): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: Location): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: Location): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): Location {
        return super.removeAt(index)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Must stay paired with createFromParcel, which reads this one int and then the list.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The marker is always 1, and createFromParcel discards it after reading.
        out.writeInt(1)
        out.writeList(this)
    }

    class Creator : Parcelable.Creator<RegionalLocations> {
        override fun createFromParcel(parcel: Parcel): RegionalLocations {
            // Skipping this int first keeps readList aligned with where writeList began.
            parcel.readInt()
            val result = RegionalLocations()
            // Elements are appended to the fresh empty list, using Location's class loader.
            parcel.readList(result, Location::class.java.classLoader)
            return result
        }

        override fun newArray(size: Int): Array<RegionalLocations?> {
            return arrayOfNulls<RegionalLocations>(size)
        }
    }

    companion object {
        /**
         * Android looks up CREATOR as a static field, which JvmField provides.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<RegionalLocations> = Creator()
    }
}
