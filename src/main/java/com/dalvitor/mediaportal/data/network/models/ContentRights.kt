/*
 * Content-rights record that Gson fills from JSON and that can also be passed through an Android
 * Parcel. The secondary constructor reads the fields in exactly the order writeToParcel writes
 * them, and CREATOR hands that constructor to the platform when a parcel is unpacked.
 */
package com.dalvitor.mediaportal.data.network.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ContentRights(
    @SerializedName("assetView") val assetView: String?,
    @SerializedName("maxContentLength") val maxContentLength: Int?,
    @SerializedName("provider") val provider: String?,
    @SerializedName("restricted") val restricted: Boolean?
) : Parcelable {
    /**
     * Each nullable Int or Boolean is preceded by a presence flag: 0 means null and no value
     * follows, while any other flag means the next int holds the value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readString(),
        parcel.readInt().let { if (it != 0) parcel.readInt() != 0 else null }
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(assetView)
        // Example: maxContentLength 90 writes 1 and then 90, while null writes only 0, so the
        // reader must not consume a second int.
        when {
            maxContentLength == null -> writeInt(0)
            else -> {
                writeInt(1)
                writeInt(maxContentLength)
            }
        }
        writeString(provider)
        when {
            restricted == null -> writeInt(0)
            else -> {
                writeInt(1)
                writeInt(if (restricted) 1 else 0)
            }
        }
        Unit
    }

    companion object CREATOR : Parcelable.Creator<ContentRights> {
        override fun createFromParcel(parcel: Parcel): ContentRights {
            return ContentRights(parcel)
        }

        override fun newArray(size: Int): Array<ContentRights?> {
            return arrayOfNulls(size)
        }
    }
}
