/*
 * Holds one state entry that Gson fills by its annotated names, plus local selected and category
 * fields. writeToParcel flattens it in a fixed order, and the Creator, exposed as CREATOR, reads
 * it back in that same order.
 */
package com.dalvitor.mediaportal.data.network.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Location(
    @SerializedName("stateId") val stateId: Int,
    @SerializedName("sortOrder") val sortOrder: Int,
    @SerializedName("countryId") val countryId: Int,
    @SerializedName("country") val country: String,
    @SerializedName("region") val region: String,
    @SerializedName("stateDescription") val stateDescription: String,
    @SerializedName("state") val state: String,
    @Expose
    var selected: Boolean = false,
    @Expose
    var category: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order here must match createFromParcel, since a Parcel stores values without names.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(stateId)
        out.writeInt(sortOrder)
        out.writeInt(countryId)
        out.writeString(country)
        out.writeString(region)
        out.writeString(stateDescription)
        out.writeString(state)
        // The flag is stored as an Int: true writes 1, and any nonzero value reads back as true.
        out.writeInt(if (selected) 1 else 0)
        out.writeString(category)
    }

    class Creator : Parcelable.Creator<Location> {
        override fun createFromParcel(parcel: Parcel): Location {
            return Location(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Location?> {
            return arrayOfNulls<Location?>(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Location> = Location.Creator()
    }
}
